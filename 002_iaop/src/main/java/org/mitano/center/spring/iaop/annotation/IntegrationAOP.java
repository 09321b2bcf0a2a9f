package org.mitano.center.spring.iaop.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 综合AOP控制
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface IntegrationAOP
{
    // 默认敏感的
    Class<? extends Throwable>[] sensitiveException() default {RuntimeException.class};
    
    // 策略默认为0
    int switchFlag() default 0;
    
    // 忽略处理的
    Class<? extends Throwable>[] ignoreException() default {};
    
    // 权限参数结构
    String[] auth() default {};
    
    // 锁定对象
    String lock() default "";
    
    // 记录日志
    boolean log() default true;
    
    // 启动性能监控
    boolean performance() default true;
    
    // 自定义
    boolean customize() default false;

}
