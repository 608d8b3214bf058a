/*
 * Marks a field and stays readable through reflection while the program runs.
 */
package com.bravotix.android.common.http.database.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Id {
    
    /**
     * Optional; when omitted, column() returns an empty string.
     */
    public String column() default "";
    
}
