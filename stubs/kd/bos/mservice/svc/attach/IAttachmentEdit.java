// Stand-in for the attachment service contract of an attachment control.
package kd.bos.mservice.svc.attach;

public interface IAttachmentEdit {
    void openEntryUploadView(int row, boolean lock);
}
