// Stand-in for the flex form meta: the client meta of the asked flex properties of a flex field.
package kd.bos.form.flex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.flex.CreateFlexMetaArgs;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.flex.FlexProperty;

public class FlexFormMetaUtils {
    /** {"items":[{"items":[{"id": propName__flexField, "caption": display name}, ...]}]}. */
    public static Map<String, Object> getClientFormMeta(CreateFlexMetaArgs args) {
        List<Object> fields = new ArrayList<>();
        for (FlexProperty fp : FlexEntityMetaUtils.getFlexProperties(args.getFlexTypeId())) {
            if (args.getIds().contains(fp.getId())) {
                Map<String, Object> field = new HashMap<>();
                field.put("id", args.getPropName() + "__" + fp.getFlexField());
                field.put("caption", fp.getName());
                fields.add(field);
            }
        }
        Map<String, Object> group = new HashMap<>();
        group.put("items", fields);
        List<Object> groups = new ArrayList<>();
        groups.add(group);
        Map<String, Object> meta = new HashMap<>();
        meta.put("items", groups);
        return meta;
    }
}
