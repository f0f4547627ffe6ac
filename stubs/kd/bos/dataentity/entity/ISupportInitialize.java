// Stand-in for the platform's two-phase initialisation contract of controls.
package kd.bos.dataentity.entity;

public interface ISupportInitialize {
    void beginInit();

    void endInit();

    boolean isInitialized();
}
