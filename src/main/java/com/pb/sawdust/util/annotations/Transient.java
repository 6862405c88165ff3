package com.pb.sawdust.util.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a type that is not meant to stay in the code base (tests of ideas, benchmarks and the like).
 */
@Documented
@Target(ElementType.TYPE)
public @interface Transient {}
