/*
 * Repository contract: init takes an IDomain, and getNetwork exposes the INetwork API.
 */
package com.belvatro.iot.repository;

import com.belvatro.iot.domain.IDomain;
import com.belvatro.iot.repository.network.INetwork;

public interface IRepository {
    void init(IDomain domain);

    INetwork getNetwork();
}
