// Stand-in for an attachment field control: opens the upload view of an entry row.
package kd.bos.form.field;

import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mservice.svc.attach.IAttachmentEdit;

public class AttachmentEdit extends FieldEdit implements IAttachmentEdit {
    @Override
    public void openEntryUploadView(int row, boolean lock) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bos_attachment_upload");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("fieldKey", getFieldKey());
        parameter.setCustomParam("row", row);
        parameter.setCustomParam("lock", lock);
        getView().showForm(parameter);
    }
}
