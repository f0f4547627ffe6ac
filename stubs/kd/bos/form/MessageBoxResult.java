// Stand-in for the answer to a message box.
package kd.bos.form;

public enum MessageBoxResult {
    Cancel(2), Yes(6);

    private final int value;

    MessageBoxResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
