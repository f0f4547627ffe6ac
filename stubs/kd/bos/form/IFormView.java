// Stand-in for the form runtime's view contract: the members a control calls.
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    Object getService(Class<?> cls);

    IDataModel getModel();

    Control getControl(String key);

    Control getRootControl();

    void updateView(String key);

    IPageCache getPageCache();

    FormShowParameter getFormShowParameter();

    void showErrorNotification(String message);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener listener, Map<Integer, String> btnNames);

    void showForm(FormShowParameter parameter);

    void updateControlMetadata(String key, Map<String, Object> metadata);
}
