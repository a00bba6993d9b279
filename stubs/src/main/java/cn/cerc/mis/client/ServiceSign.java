package cn.cerc.mis.client;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import org.springframework.context.annotation.Description;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.mis.core.ServiceRunner;

/**
 * Stand-in for the cn.cerc framework: the name of a service function ("Bean.function"), and, once
 * called, its reply. A call returns a new sign, so the shared constants stay unchanged.
 */
public class ServiceSign {
    private final String id;
    private DataSet dataIn;
    private DataSet dataOut;

    public ServiceSign(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public ServiceSign callLocal(IHandle handle) {
        return callLocal(handle, new DataRow());
    }

    public ServiceSign callLocal(IHandle handle, DataRow headIn) {
        DataSet dataIn = new DataSet();
        dataIn.head().copyValues(headIn);
        return callLocal(handle, dataIn);
    }

    public ServiceSign callLocal(IHandle handle, DataSet dataIn) {
        return call(handle, dataIn, true);
    }

    private ServiceSign call(IHandle handle, DataSet dataIn, boolean checkUser) {
        ServiceSign result = new ServiceSign(id);
        result.dataIn = dataIn;
        result.dataOut = ServiceRunner.call(handle, id, dataIn, checkUser);
        return result;
    }

    /** Calls the central server, which the token names; here it runs in this program. */
    public ServiceSign callRemote(IHandle token) {
        return callRemote(token, new DataRow());
    }

    public ServiceSign callRemote(IHandle token, DataRow headIn) {
        DataSet dataIn = new DataSet();
        dataIn.head().copyValues(headIn);
        return call(token, dataIn, false);
    }

    public DataSet dataIn() {
        return dataIn;
    }

    public DataSet dataOut() {
        return dataOut;
    }

    public String message() {
        return dataOut == null ? "" : dataOut.message();
    }

    public boolean isOk() {
        return dataOut != null && !dataOut.isFail();
    }

    public boolean isFail() {
        return !isOk();
    }

    /** Hands the failure's message to the consumer; returns whether the call failed. */
    public boolean isFail(Consumer<String> onFail) {
        if (isFail())
            onFail.accept(message());
        return isFail();
    }

    public ServiceSign isOkElseThrow() throws ServiceExecuteException {
        if (isFail())
            throw new ServiceExecuteException(message());
        return this;
    }

    public DataSet getDataOutElseThrow() throws ServiceExecuteException {
        isOkElseThrow();
        return dataOut;
    }

    /** Prints the registry source (the ServiceSign constants) of a service class. */
    public static void buildSourceCode(Class<?> clazz) {
        System.out.println(sourceCode(clazz));
    }

    public static String sourceCode(Class<?> clazz) {
        String name = clazz.getSimpleName();
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("    public static class %s {%n", name));
        Method[] methods = clazz.getDeclaredMethods();
        java.util.Arrays.sort(methods, java.util.Comparator.comparing(Method::getName));
        for (Method method : methods) {
            Class<?>[] types = method.getParameterTypes();
            if (!java.lang.reflect.Modifier.isPublic(method.getModifiers()) || types.length != 2
                    || !IHandle.class.isAssignableFrom(types[0]))
                continue;
            Description description = method.getAnnotation(Description.class);
            if (description != null)
                sb.append(String.format("        /** %s */%n", description.value()));
            sb.append(String.format("        public static final ServiceSign %s = new ServiceSign(\"%s.%s\");%n",
                    method.getName(), name, method.getName()));
        }
        sb.append("    }");
        return sb.toString();
    }
}
