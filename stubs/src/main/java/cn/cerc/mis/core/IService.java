package cn.cerc.mis.core;

/**
 * Stand-in for the cn.cerc framework: marks a service bean. Its public functions take
 * (IHandle, DataRow) or (IHandle, DataSet) and return a DataSet or a boolean.
 */
public interface IService {
}
