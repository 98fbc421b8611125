/*
 * The BOOL assignment done on the stack: LD of the source; the compiler then stores the top of the
 * stack into the target with ST.
 */
package net.pelmevia.wps.stfilesupport.compiler.function;

public class StStackStoreFunction extends StStackOperationFunction {

    public StStackStoreFunction() {
        super(false, "FB_STORE", "LD({0})", 1);
    }

    @Override
    public int getDecreaseStack() {
        return 0;
    }
}
