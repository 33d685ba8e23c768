// Stand-in for com.androidnetworking.common.Priority (Fast Android Networking, not served).
// The request runs on a thread of this priority.
package com.androidnetworking.common;

public enum Priority {
    HIGH(Thread.MAX_PRIORITY);

    final int threadPriority;

    Priority(int threadPriority) {
        this.threadPriority = threadPriority;
    }
}
