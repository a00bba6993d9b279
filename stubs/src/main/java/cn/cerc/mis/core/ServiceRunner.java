package cn.cerc.mis.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.SecurityPolice;

/**
 * Stand-in for the cn.cerc framework: runs a service function "Bean.function" on a handle. It
 * checks @Permission and @DataValidate, and turns the result or the failure into a DataSet.
 */
public class ServiceRunner {
    private static final Logger log = LoggerFactory.getLogger(ServiceRunner.class);

    public static DataSet call(IHandle handle, String service, DataSet dataIn) {
        return call(handle, service, dataIn, true);
    }

    /** A call from server to server (callRemote) carries the program's own credentials: no user check. */
    public static DataSet call(IHandle handle, String service, DataSet dataIn, boolean checkUser) {
        int split = service.lastIndexOf('.');
        String beanName = split > 0 ? service.substring(0, split) : service;
        String function = split > 0 ? service.substring(split + 1) : "execute";
        Object bean = Application.getBean(beanName);
        if (bean == null)
            return fail(String.format("服务 %s 不存在", service));
        Method method = findMethod(bean.getClass(), function);
        if (method == null)
            return fail(String.format("服务 %s 不存在", service));
        Permission permission = method.getAnnotation(Permission.class);
        if (permission == null)
            permission = bean.getClass().getAnnotation(Permission.class);
        if (checkUser && !SecurityPolice.check(handle.getSession(), permission))
            return fail(handle.getSession().logon() ? String.format("您没有执行 %s 的权限", service) : "您的登录已失效，请重新登录");
        DataRow headIn = dataIn.head();
        for (DataValidate item : method.getAnnotationsByType(DataValidate.class)) {
            if (!headIn.hasValue(item.value()))
                return fail(String.format(item.message(), item.name().isEmpty() ? item.value() : item.name()));
        }
        if (bean instanceof IHandle owner)
            owner.setSession(handle.getSession());
        try {
            Class<?>[] types = method.getParameterTypes();
            Object result = method.invoke(bean, handle, types[1] == DataSet.class ? dataIn : headIn);
            if (result instanceof DataSet dataOut)
                return dataOut.first(); // a reply is read from its first record, as after its JSON
            boolean ok = result == null || Boolean.TRUE.equals(result);
            return new DataSet().setState(ok ? 1 : 0);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException && !(cause instanceof IllegalStateException))
                log.error("{}: {}", service, cause.getMessage(), cause);
            return fail(cause.getMessage() != null ? cause.getMessage() : cause.getClass().getSimpleName());
        } catch (IllegalAccessException e) {
            return fail(e.getMessage());
        }
    }

    private static Method findMethod(Class<?> clazz, String function) {
        for (Method method : clazz.getMethods()) {
            if (!method.getName().equals(function) || method.getDeclaringClass() == Object.class)
                continue;
            Class<?>[] types = method.getParameterTypes();
            if (types.length == 2 && IHandle.class.isAssignableFrom(types[0])
                    && (types[1] == DataRow.class || types[1] == DataSet.class))
                return method;
        }
        return null;
    }

    private static DataSet fail(String message) {
        return new DataSet().setState(0).setMessage(message);
    }
}
