package site.obvoro.oa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.apache.catalina.startup.Tomcat;
import org.junit.jupiter.api.Test;

import cn.cerc.db.core.DataSet;

/** The services servlet: DataSet JSON in and out, the sid's user, and guest functions. */
class ServicesServletTest extends TestBase {

    private static DataSet post(int port, String path, String json) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(json)).build();
        String body = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        return new DataSet().setJson(body);
    }

    @Test
    void callsThroughHttp() throws Exception {
        Tomcat tomcat = OaServer.start(0);
        try {
            int port = tomcat.getConnector().getLocalPort();
            execute("delete from s_advert_content_h where corp_no_=? and advert_name_='HTTP'", CORP);
            DataSet out = post(port, "/services/SvrAdvertContent.append?sid=sid-admin",
                    "{\"head\":{\"advert_name_\":\"HTTP\",\"type_\":0}}");
            assertEquals(1, out.state(), out.message());
            assertEquals("HTTP", out.getString("advert_name_"));
            assertEquals("您的登录已失效，请重新登录", post(port, "/services/SvrAdvertContent.search", "{}").message());
            out = post(port, "/services/SvrAdvertDevice.getDeviceBindToken", "{\"head\":{\"device_no_\":\"none\"}}");
            assertEquals("看板设备未绑定Token", out.message());
            assertEquals("服务 SvrNothing.search 不存在", post(port, "/services/SvrNothing.search?sid=sid-admin", "{}").message());
        } finally {
            tomcat.stop();
            tomcat.destroy();
        }
    }
}
