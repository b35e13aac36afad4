/*
 * Annotation with no members, allowed only on parameters.
 */
package nut.java.portable.reflect.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
public @interface AccessPoint {
}
