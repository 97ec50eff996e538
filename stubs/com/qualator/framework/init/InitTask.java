// Stand-in for the plug-in framework's start-up task: the framework runs each task a plug-in
// lists in getInitTaskList() before calling onCreateWhenInit().
package com.qualator.framework.init;

public abstract class InitTask {

    public static class TaskRuntime {
    }

    protected abstract void execute(TaskRuntime taskRuntime);

    /** Called by the framework. */
    public final void run() {
        execute(new TaskRuntime());
    }
}
