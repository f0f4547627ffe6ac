// Stand-in for the kinds of confirmation.
package kd.bos.form;

public enum ConfirmTypes {
    Save
}
