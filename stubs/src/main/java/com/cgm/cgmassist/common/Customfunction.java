// Stand-in for the hosting practice system's common library: marks a method the host may call.
package com.cgm.cgmassist.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Customfunction {
}
