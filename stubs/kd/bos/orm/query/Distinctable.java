// Stand-in for the ORM's choice of how query rows are made distinct.
package kd.bos.orm.query;

public interface Distinctable {
}
