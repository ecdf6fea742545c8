package com.dalmelia.library.base.service;

/**
 * A service registered by name with Framework.registerNamed and read with Framework.getService.
 */
public interface ILocalService {
}
