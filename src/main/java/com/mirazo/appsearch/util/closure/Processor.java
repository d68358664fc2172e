/*
 * Generic callback that takes any number of parameters and returns one result.
 */
package com.mirazo.appsearch.util.closure;

public interface Processor<Params,  Result> {
    Result execute(final Params... params);
}
