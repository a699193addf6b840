/*
 * Stand-in for xUtils' DbException (com.lidroid.xutils), which no registry serves: a database
 * error of the small DbUtils stand-in.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
