/*
 * Fills the group selector with the groups of a resource's device and writes the groups left
 * unchecked into a parameter file's hidden groups.
 */
package net.pelmevia.wps.xmlparametersfilesupport.ui.user;

import java.util.ArrayList;
import java.util.List;

import net.pelmevia.wps.wpsprojectapi.Resource;
import net.pelmevia.wps.xmlparametersapi.AbstractParametersData;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.parameter.ParamGroup;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.user.UserGroup;
import net.pelmevia.wps.xmlparametersapi.xmlclasses.user.UserParameters;

public final class GroupParameterSelectorController {

    private final GroupParameterSelectorPanel component = new GroupParameterSelectorPanel();
    private final List<String> groupIds = new ArrayList<>();
    private UserParameters userParameters;

    public GroupParameterSelectorController() {
    }

    public GroupParameterSelectorPanel getComponent() {
        return component;
    }

    /**
     * @param resource the resource of the new file; none leaves the list empty
     * @param userParameters the file's values, whose hidden groups start unchecked
     */
    public void load(Resource resource, UserParameters userParameters) {
        this.userParameters = userParameters;
        groupIds.clear();
        component.getTableModel().setRowCount(0);
        AbstractParametersData data = resource == null ? null : resource.getLookup().lookup(AbstractParametersData.class);
        if (data != null && data.getParameters().getParamGroup() != null) {
            addGroup(data.getParameters().getParamGroup(), 0);
        }
    }

    private void addGroup(ParamGroup group, int depth) {
        boolean hidden = userParameters.getUserHiddenGroup().stream().anyMatch(g -> g.getGroupId().equals(group.getGroupId()));
        groupIds.add(group.getGroupId());
        component.getTableModel().addRow(new Object[]{!hidden, "    ".repeat(depth) + group.getVariableText().getText()});
        group.getParamGroup().forEach(g -> addGroup(g, depth + 1));
    }

    /** Writes the unchecked groups as the file's hidden groups. */
    public void store() {
        if (userParameters == null) {
            return;
        }
        userParameters.getUserHiddenGroup().clear();
        for (int i = 0; i < groupIds.size(); i++) {
            if (!Boolean.TRUE.equals(component.getTableModel().getValueAt(i, 0))) {
                UserGroup group = new UserGroup();
                group.setGroupId(groupIds.get(i));
                userParameters.getUserHiddenGroup().add(group);
            }
        }
    }
}
