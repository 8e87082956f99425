package context;

/**
 * Extends <code>org.apache.catalina.filters.ExpiresFilter</code> servlet
 * filter so that caching headers can be applied.
 */
public class ExpiresFilter extends org.apache.catalina.filters.ExpiresFilter {

}
