/*
 * Field annotation kept at runtime, so reflection can find it on a field.
 */
package com.bravotix.android.common.http.database.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ManyToOne {
    
    /**
     * May be omitted, in which case it is an empty string.
     */
    public String column() default "";
    
}
