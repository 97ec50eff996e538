// Stand-in for the plug-in framework's service type: what plug-ins register with Framework.
package com.qualator.framework.service;

public interface ILocalService {
}
