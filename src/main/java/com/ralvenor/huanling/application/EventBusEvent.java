/*
 * Defines a small message object that carries an event code in what, plus optional object, int and
 * long payloads, with codes for results of a WeChat authorization. Equality and hashing cover all
 * four fields, so two events built from the same arguments compare equal.
 */
package com.ralvenor.huanling.application;

public class EventBusEvent implements Cloneable {

    public static final int EVENT_NONE = 0; // 无事件
    public static final int EVENT_WX_CODE = 1; // 微信返回
    public static final int EVENT_WX_AUTH_DENIED = 2; // 微信授权被拒绝
    public static final int EVENT_WX_USER_CANCEL = 3; // 用户取消微信授权
    public static final int EVENT_WX_ERROR = 4; // 微信返回其他错误

    public int what;
    public Object obj;
    public int intArg;
    public long longArg;

    public EventBusEvent() {

    }

    public EventBusEvent(int what) {
        this.what = what;
    }

    public EventBusEvent(int what, int args) {
        this.what = what;
        this.intArg = args;
    }

    public EventBusEvent(int what, long args) {
        this.what = what;
        this.longArg = args;
    }

    public EventBusEvent(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }

    /**
     * Shallow copy: super.clone already copies every field, and obj still refers to the same
     * object in both events.
     */
    protected Object clone() throws CloneNotSupportedException {
        EventBusEvent newObj = (EventBusEvent) super.clone();
        newObj.what = this.what;
        newObj.obj = this.obj;
        newObj.intArg = this.intArg;
        newObj.longArg = this.longArg;
        return newObj;
    }


    /**
     * Two events are equal only when they are of the same class, what, intArg and longArg match,
     * and obj is either null in both or equal by obj.equals.
     */
    @Override
    public boolean equals(Object o) {
        if(o == null) return false;
        if(getClass() == o.getClass()) {
            EventBusEvent other = (EventBusEvent)o;
            return what == other.what
                    && intArg == other.intArg
                    && longArg == other.longArg
                    && ((obj != null
                    && other.obj != null)
                    ? obj.equals(other.obj)
                    : ((obj == null) && (other.obj == null)));
        }
        return false;
    }

    /**
     * Folds longArg into an int by XOR of its high and low halves; for example longArg = 1L << 32
     * gives 0x100000001, which casts to 1. A null obj contributes 0, which matches equals.
     */
    @Override
    public int hashCode() {
        int result = what;
        result = 31 * result + (obj != null ? obj.hashCode() : 0);
        result = 31 * result + intArg;
        return 31 * result + (int) (longArg ^ (longArg >>> 32));
    }

    /**
     * Prints intArg under the label arg1 and longArg under arg2.
     */
    public String toString() {
        return String.format(
                "%s,what=%d,obj=%s,arg1=%d,arg2=%d",
                this.getClass().getSimpleName(),
                this.what,
                this.obj != null
                        ? this.obj.toString()
                        : "null",
                this.intArg,
                this.longArg);
    }
}
