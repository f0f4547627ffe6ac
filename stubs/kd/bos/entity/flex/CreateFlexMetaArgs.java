// Stand-in for the arguments that ask for the client meta of some flex properties of a flex field.
package kd.bos.entity.flex;

import java.util.List;

public class CreateFlexMetaArgs {
    private final String formId;
    private final String propName;
    private final int flexTypeId;
    private final List<Long> ids;

    public CreateFlexMetaArgs(String formId, String propName, int flexTypeId, List<Long> ids) {
        this.formId = formId;
        this.propName = propName;
        this.flexTypeId = flexTypeId;
        this.ids = ids;
    }

    public String getPropName() {
        return propName;
    }

    public int getFlexTypeId() {
        return flexTypeId;
    }

    public List<Long> getIds() {
        return ids;
    }
}
