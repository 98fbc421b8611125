/*
 * Builds the completion list for an ST editor: it reads the word at the caret, picks a set of
 * lookup tasks by file kind and by whether the caret follows a dot, runs them concurrently and
 * concatenates their results. Each task filters one source (keywords, declared variables, project
 * globals, functions, function blocks, structs, or members of a struct variable) against the typed
 * prefix and wraps matches in the fitting CompletionItem subclass. Variable and member lookups
 * both reparse the whole document through getVariables.
 */
package net.pelmevia.wps.stfilesupport.completion;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import net.pelmevia.wps.stapi.StEnum;
import net.pelmevia.wps.stfilesupport.compiler.Variable;
import net.pelmevia.wps.stfilesupport.compiler.function.FuncUtils;
import net.pelmevia.wps.stfilesupport.compiler.function.StructUtils;
import net.pelmevia.wps.stfilesupport.controller.StGlobalVariablesController;
import net.pelmevia.wps.stfilesupport.lexer.StLanguageHierarchy;
import net.pelmevia.wps.stfilesupport.parser.jcc.NodeSt;
import net.pelmevia.wps.stfilesupport.parser.jcc.ParseException;
import net.pelmevia.wps.stfilesupport.parser.jcc.StParser;
import net.pelmevia.wps.stfilesupport.parser.var.VariableDeclVisitor;
import net.pelmevia.wps.stfilesupport.utils.StUtils;
import net.pelmevia.wps.stfilesupport.utils.StVarUtils;
import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.wpsprojectapi.ResourceDevice;
import net.pelmevia.wps.xmleqmtapi.DeviceWrapper;
import net.pelmevia.wps.xmlladderapi.xmlclasses.VARIABLE;
import net.pelmevia.wps.xmltagsandvariablesapi.GlobalVariables;

import org.netbeans.spi.editor.completion.CompletionItem;
import org.netbeans.spi.editor.completion.CompletionResultSet;
import org.netbeans.spi.editor.completion.support.AsyncCompletionQuery;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.util.Exceptions;

public class StCompletionQuery 
    extends AsyncCompletionQuery
{
    @Override
    protected void query(CompletionResultSet completionResultSet, Document document, int caretOffset) 
    {
        // Items appear in task order, because invokeAll returns futures in submission order;
        // finish is called even for an empty list so the popup stops waiting.
        List<CompletionItem> items = getCompletionItemList(document, caretOffset);
        completionResultSet.addAllItems(items);
        completionResultSet.finish();
    }

    private List<CompletionItem> getCompletionItemList(Document document, int caretOffset) 
    {
        // Expects the document's lookup to hold a DataObject whose node exposes an StEnum; STV and
        // STP kinds get only keywords and function blocks.
        DataObject dataObject = StUtils.getLookup(document).lookup(DataObject.class);
        StEnum stEnum = dataObject.getNodeDelegate().getLookup().lookup(StEnum.class);
        
        Word word = Word.create(document, caretOffset);
        List<Callable<List<CompletionItem>>> queryTasks = new ArrayList<>();
        
        // These project objects are resolved once on the calling thread and captured by the task
        // lambdas; the initial-value variables are copied into a new list rather than handing the
        // tasks the list GlobalVariables returned.
        final Resource resource = Resource.fileOwnerQuery(StUtils.getFileObject(document));
        final ResourceDevice device = resource.getLookup().lookup(ResourceDevice.class);
        final DeviceWrapper deviceWrapper = device.getDeviceInfo();
        final List<VARIABLE> initialVariables = new ArrayList<>();
        initialVariables.addAll(resource.getLookup().lookup(GlobalVariables.class).getInitialvalueVARIABLE());
        
        if (stEnum == StEnum.STV || stEnum == StEnum.STP)
        {      
            queryTasks.add(() -> keywordCompletionQueryTask(word));
            queryTasks.add(() -> fbCompletionQueryTask(word, document));
        } else
        {
            // A null subDescription means the caret is on a plain identifier, so every top-level
            // source is queried; otherwise the caret is after a dot, and only members of the
            // variable before the dot are offered, e.g. "MOTOR.S" lists MOTOR's struct members
            // beginning with S.
            if (word.subDescription == null)
            {
                queryTasks.add(() -> keywordCompletionQueryTask(word));
                queryTasks.add(() -> varCompletionQueryTask(word, document, resource, deviceWrapper));
                queryTasks.add(() -> globalCompletionQueryTask(word, document, initialVariables));
                queryTasks.add(() -> fCompletionQueryTask(word, document));
                queryTasks.add(() -> structCompletionQueryTask(word, document));
            } else
            {
                queryTasks.add(() -> argCompletionQueryTask(word, document, resource, deviceWrapper));
            }
        }
        
        ExecutorService executor = Executors.newWorkStealingPool();
        try 
        {
            return executor.invokeAll(queryTasks).stream()
                .map((future) -> {
                    // A task that threw or was interrupted contributes an empty list, so one
                    // failing source does not discard the items of the others.
                    try {
                        return future.get();
                    } catch (InterruptedException | ExecutionException ex) 
                    {
                        Exceptions.printStackTrace(ex);
                        return Collections.<CompletionItem>emptyList();
                    }
                })
                .flatMap((list) -> list.stream())
                .collect(Collectors.toList());
        } catch (InterruptedException ex) 
        {
            // Interruption while waiting for the tasks is logged, the thread's interrupt flag is
            // set again for callers, and no items are returned.
            Exceptions.printStackTrace(ex);
            Thread.currentThread().interrupt();
            return Collections.EMPTY_LIST;
        } finally
        {
            executor.shutdown();
        }
    }

    private List<CompletionItem> keywordCompletionQueryTask(Word word) 
    {
        // Only tokens whose secondary category is "autocomplete" are offered. Matching is by
        // substring, so a filter "ND" matches a token named END as well as one starting with ND;
        // the empty filter from a caret outside any word matches every such token.
        return StLanguageHierarchy.TOKENS.stream()
            .filter((token) -> "autocomplete".equalsIgnoreCase(token.getSecondaryCategory()))
            .filter((token) -> token.name().contains(word.filter))
            .map((token) -> new KeywordCompletionItem(token.name(), word))
            .collect(Collectors.toList());
    }
    
    private List<CompletionItem> varCompletionQueryTask(
        Word word, 
        Document document,
        Resource resource,
        DeviceWrapper deviceWrapper) 
    {
        // The name is upper-cased before the substring test so it compares on the same terms as
        // the filter, which Word passes through StUtils.toUpperCase.
        return getVariables(document, resource, deviceWrapper).values().stream()
            .filter((variable) -> variable.name.toUpperCase().contains(word.filter))
            .map((variable) -> new VarCompletionItem(variable, word, document))
            .collect(Collectors.toList());
    }

    private List<CompletionItem> globalCompletionQueryTask(
        Word word,
        Document document,
        List<VARIABLE> initialVariables) 
    {
        // Looks the Resource up again from the document instead of using the one captured in
        // getCompletionItemList.
        FileObject fileObject = StUtils.getFileObject(document);
        Resource resource = Resource.fileOwnerQuery(fileObject);
        GlobalVariables globalVariables = resource.getLookup().lookup(GlobalVariables.class);
        StGlobalVariablesController stGlobalVariables = resource.getLookup().lookup(StGlobalVariablesController.class);
        // Tags beginning with "$" are never offered; the rest match by upper-cased substring like
        // local variables.
        return StVarUtils.getAllGlobalVariables(globalVariables, stGlobalVariables, initialVariables).stream()
            .filter((variable) -> !variable.getTag().startsWith("$"))
            .filter((variable) -> variable.getTag().toUpperCase().contains(word.filter))
            .map((variable) -> new GlobalCompletionItem(variable, word, document))
            .collect(Collectors.toList());
    }

    private List<CompletionItem> fbCompletionQueryTask(Word word, Document document) 
    {
        FileObject fileObject = StUtils.getFileObject(document);
        // Function blocks are matched by substring against the map key as it is, without
        // upper-casing the key.
        return FuncUtils.getFunctionBlock(fileObject)
            .entrySet().stream()
            .filter((entry) -> entry.getKey().contains(word.filter))
            .map((entry) -> new FuncCompletionItem(entry.getValue(), word))
            .collect(Collectors.toList());
    }

    private List<CompletionItem> fCompletionQueryTask(Word word, Document document) 
    {
        FileObject fileObject = StUtils.getFileObject(document);
        // Same key-substring matching as fbCompletionQueryTask, but over every entry
        // FuncUtils.getAll returns for the file; both produce FuncCompletionItem.
        return FuncUtils.getAll(fileObject)
            .entrySet().stream()
            .filter((entry) -> entry.getKey().contains(word.filter))
            .map((entry) -> new FuncCompletionItem(entry.getValue(), word))
            .collect(Collectors.toList());
    }

    private List<CompletionItem> structCompletionQueryTask(Word word, Document document) 
    {
        FileObject fileObject = StUtils.getFileObject(document);        
        // Struct type names are matched by key substring like functions and become
        // StructCompletionItem entries.
        return StructUtils.getAll(fileObject)
            .entrySet().stream()
            .filter((entry) -> entry.getKey().contains(word.filter))
            .map((entry) -> new StructCompletionItem(entry.getValue(), word))
            .collect(Collectors.toList());
    }

    private List<CompletionItem> argCompletionQueryTask(
        Word word, 
        Document document,
        Resource resource,
        DeviceWrapper deviceWrapper) 
    {
        // The text before the dot is the lookup key; if it names no declared variable, or one
        // without a struct, nothing is offered. Members match by prefix rather than substring, so
        // after "MOTOR.SP" only members whose upper-cased names begin with SP appear.
        Variable variable = getVariables(document, resource, deviceWrapper).get(word.description);
        if (variable != null && variable.struct != null)
        {
            return variable.struct.getMembers().stream()
                .filter((m) -> m.getName().toUpperCase().startsWith(word.filter))
                .map((m) -> new MemberCompletionItem(m, word))
                .collect(Collectors.toList());
        } else return Collections.EMPTY_LIST;
    }
    
    /**
     * Reparses the full document text with StParser's Vars rule and collects declarations through
     * VariableDeclVisitor, returning its map. A document that cannot be read or parsed yields
     * Collections.EMPTY_MAP, which is empty and cannot be modified.
     */
    public static Map<String, Variable> getVariables(Document document, Resource resource, DeviceWrapper deviceWrapper) 
    {
        try { 
            final String text = document.getText(0, document.getLength());
            final StParser parser = new StParser(new StringReader(text));
            final NodeSt ast = parser.Vars();
            
            VariableDeclVisitor visitor = new VariableDeclVisitor(document, resource, deviceWrapper);
            ast.jjtAccept(visitor, null);
            return visitor.getVariables();
        } catch (ParseException ex) 
        {
            // Parse errors are ignored and yield no variables
        } catch (BadLocationException ex) 
        {
            Exceptions.printStackTrace(ex);
        }
        return Collections.EMPTY_MAP;
    }
}
