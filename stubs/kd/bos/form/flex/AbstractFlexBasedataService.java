// Stand-in for the default flex basedata service: adds nothing after a grid binds.
package kd.bos.form.flex;

import kd.bos.form.flex.event.GridFlexBindDataEvent;

public class AbstractFlexBasedataService implements IFlexBasedataService {
    @Override
    public void afterGridBindData(GridFlexBindDataEvent e) {
    }
}
