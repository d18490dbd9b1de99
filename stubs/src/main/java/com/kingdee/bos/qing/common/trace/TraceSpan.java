package com.kingdee.bos.qing.common.trace;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Qing's TraceSpan: a named, timed piece of work with its attributes. */
public class TraceSpan {
    private final String name;
    private final long startNanos = System.nanoTime();
    private final List<String> classMethods = new ArrayList<String>();

    TraceSpan(String name) {
        this.name = name;
    }

    public void addClassMethodAttribute(String classMethod) {
        classMethods.add(classMethod);
    }

    String describe() {
        long millis = (System.nanoTime() - startNanos) / 1_000_000L;
        return "span [" + name + "] " + classMethods + " took " + millis + " ms";
    }
}
