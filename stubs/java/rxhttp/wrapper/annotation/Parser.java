/* Stand-in for RxHttp's @Parser (RxHttp is not served here): the name gives RxHttp's toObservable<name> method. */
package rxhttp.wrapper.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Parser {
    String name();
}
