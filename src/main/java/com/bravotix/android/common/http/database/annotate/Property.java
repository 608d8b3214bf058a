/*
 * Field annotation kept at runtime for reflection, carrying two optional string attributes.
 */
package com.bravotix.android.common.http.database.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Property {
    
    /**
     * Both attributes fall back to an empty string when omitted.
     */
    public String column() default "";
    
    public String defaultValue() default "";
}
