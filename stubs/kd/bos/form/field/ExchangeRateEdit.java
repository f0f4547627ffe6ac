// Stand-in for an exchange rate field control.
package kd.bos.form.field;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public class ExchangeRateEdit extends FieldEdit {
    /** The host's rate conversion plug-in: not part of this stand-in, so nothing registers. */
    public static void autoRegisterExchangeRatePlugin(IDataModel model, IFormView view) {
    }
}
