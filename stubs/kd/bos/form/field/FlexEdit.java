// Stand-in for a flex field control: its flex type's basedata service.
package kd.bos.form.field;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.flex.FlexEntityMetaUtils;
import kd.bos.entity.property.FlexProp;
import kd.bos.form.flex.AbstractFlexBasedataService;
import kd.bos.form.flex.IFlexBasedataService;

public class FlexEdit extends FieldEdit {
    public IFlexBasedataService getFlexBasedataService() {
        String service = FlexEntityMetaUtils.getFlexType(((FlexProp) getProperty()).getFlexTypeId())
                .getBasedataService();
        if (StringUtils.isBlank(service)) {
            return new AbstractFlexBasedataService();
        }
        return (IFlexBasedataService) TypesContainer.createInstance(TypesContainer.getOrRegister(service));
    }
}
