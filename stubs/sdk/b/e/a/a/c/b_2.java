// Stand-in for the string callback of the HTTP helper library that the shrinker renamed
// b.e.a.a.c.b_2, which is not served. Whoever runs the request calls a(Call, Exception, int) when
// it fails (also for a status other than 2xx) and a(String body, int id) with the response body.
package b.e.a.a.c;

import okhttp3.Call;

public abstract class b_2 {

    public abstract void a(Call call, Exception e, int id);

    public abstract void a(String response, int id);
}
