/*
 * Boots the OA module in one process: main reads the port, and start builds the Spring context
 * once through init, then registers the service and form servlets on an embedded Tomcat. init and
 * start share the global Application context, which is also the marker that initialisation has
 * already run. Requests under /services/ reach ServiceServlet and those under /forms/ reach
 * FormServlet.
 */
package site.obvoro.oa;

import java.io.File;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.AnnotationBeanNameGenerator;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import cn.cerc.db.core.ServerConfig;
import cn.cerc.db.mysql.MysqlServer;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.FormServlet;
import cn.cerc.mis.core.ServiceServlet;

/**
 * Starts the OA module: applies schema.sql, creates the Spring context of the forms and services,
 * and serves them on embedded Tomcat (port http.port of application.properties).
 */
public class OaServer {

    public static void main(String[] args) throws Exception {
        // getServer().await() blocks the main thread until Tomcat's server shuts down; without it
        // main would return right after start.
        start(Integer.parseInt(ServerConfig.getProperty("http.port", "8080"))).getServer().await();
    }

    public static synchronized void init() {
        // A context that is already set means init has run; this check and synchronized keep
        // schema.sql and the package scan from running twice when start is called again.
        if (Application.getContext() != null)
            return;
        MysqlServer.runScript("schema.sql");
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
        // beans are named as their classes are written (FrmAdvertContent), or as @Component names them
        context.setBeanNameGenerator(new AnnotationBeanNameGenerator() {
            @Override
            protected String buildDefaultBeanName(BeanDefinition definition) {
                String name = definition.getBeanClassName();
                // Only the part after the last dot is kept; a class with no package has no dot,
                // lastIndexOf gives -1, and the whole name stays.
                return name.substring(name.lastIndexOf('.') + 1);
            }
        });
        context.scan("site.obvoro", "cn.cerc", "central");
        context.refresh();
        Application.setContext(context);
    }

    public static Tomcat start(int port) throws Exception {
        init();
        Tomcat tomcat = new Tomcat();
        File base = Files.createTempDirectory("obvoro-oa").toFile();
        tomcat.setBaseDir(base.getAbsolutePath());
        tomcat.setPort(port);
        Context context = tomcat.addContext("", base.getAbsolutePath());
        Tomcat.addServlet(context, "services", new ServiceServlet());
        context.addServletMappingDecoded("/services/*", "services");
        Tomcat.addServlet(context, "forms", new FormServlet());
        context.addServletMappingDecoded("/forms/*", "forms");
        // getConnector creates the default connector on the port set above, which tomcat.start
        // then opens.
        tomcat.getConnector();
        try {
            tomcat.start();
        } catch (LifecycleException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return tomcat;
    }
}
