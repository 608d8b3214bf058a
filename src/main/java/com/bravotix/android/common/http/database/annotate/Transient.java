/*
 * Marker annotation with no attributes, placed on fields and kept at runtime for reflection.
 */
package com.bravotix.android.common.http.database.annotate;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Transient {

}
