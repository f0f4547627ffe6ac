// Stand-in for the moments form rules are raised at.
package kd.bos.entity.datamodel;

public enum RaiseEventType {
    Initialized
}
