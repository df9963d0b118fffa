// Stand-in for com.zj.singclick, which no registry serves: the annotation only (its AOP plugin, which drops
// repeated clicks within value() ms, is not available).
package com.zj.singclick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SingleClick {
    long value() default 1000;
}
