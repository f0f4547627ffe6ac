// Stand-in for the platform's marker of serialized simple properties.
package kd.bos.dataentity.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SimplePropertyAttribute {
}
