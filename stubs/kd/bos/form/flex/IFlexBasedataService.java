// Stand-in for a flex type's basedata service, told after a grid binds its rows.
package kd.bos.form.flex;

import kd.bos.form.flex.event.GridFlexBindDataEvent;

public interface IFlexBasedataService {
    void afterGridBindData(GridFlexBindDataEvent e);
}
