// Stand-in for the platform's entity property contract.
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
    String getName();

    IDataEntityType getParent();

    Object getValue(Object dataEntity);

    Object getValueFast(Object dataEntity);
}
