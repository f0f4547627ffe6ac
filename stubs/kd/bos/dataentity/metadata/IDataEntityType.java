// Stand-in for the platform's entity type contract.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();

    DataEntityPropertyCollection getProperties();
}
