// Stand-in for the buttons of a message box.
package kd.bos.form;

public enum MessageBoxOptions {
    OKCancel
}
