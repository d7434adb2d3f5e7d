/*
 * Wraps the body of SDKUtils.autoStartScan as an AspectJ around-closure; running it calls
 * autoStartScanBody with the stored instance and join point.
 */
package com.selviro.ggpro.other.sdk;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class AutoStartScanClosure extends AroundClosure {

    public AutoStartScanClosure(Object[] params) {
        super(params);

    }

    @Override
    public Object run(Object[] args) {
        SDKUtils.autoStartScanBody((SDKUtils) state[0], (JoinPoint) state[1]);
        return null;
    }
}
