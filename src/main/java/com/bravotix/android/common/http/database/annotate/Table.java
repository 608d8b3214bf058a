/*
 * Annotation for classes, interfaces or enums, kept at runtime for reflection.
 */
package com.bravotix.android.common.http.database.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    
    /**
     * Has no default, so every use must supply a name.
     */
    public String name();
}
