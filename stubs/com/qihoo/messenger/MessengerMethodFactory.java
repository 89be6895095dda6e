/*
 * Stand-in for the messenger library: describes a reflected method for a call.
 */
package com.qihoo.messenger;

import java.lang.reflect.Method;

import sharex.MessengerMethod;

public interface MessengerMethodFactory {
    MessengerMethod build(Method method);
}
