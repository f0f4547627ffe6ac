// Stand-in for a view shown on a mobile client.
package kd.bos.form;

import kd.bos.entity.datamodel.DataModel;

public class MobileFormView extends FormView implements IMobileView {
    public MobileFormView(FormShowParameter formShowParameter, DataModel model) {
        super(formShowParameter, model);
    }
}
