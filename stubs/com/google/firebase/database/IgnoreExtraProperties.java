/*
 * Stand-in for Firebase's IgnoreExtraProperties annotation: keys with no field are ignored on reading
 * (DataSnapshot.getValue(Class) ignores them for every class).
 */
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
