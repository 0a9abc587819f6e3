/*
 * Exercises MachineBO and GroupGrantedMachineBO against the shared database: define, read, list,
 * update and delete a machine, grant it to a group, and list a group's machines still open to a
 * user. Each test builds its own machines through machine() or added(), so tests share no rows and
 * may run in any order. The uniqueness checks are provoked by copying one field of a stored
 * machine into an otherwise fresh one. List results are checked with has() by code, because the
 * same lists can hold machines of other tests and runs.
 */
package com.ellavel.sec.business.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellavel.sec.SecFactoryExtension;
import com.ellavel.sec.business.dto.SearchMachinesDTO;
import com.ellavel.sec.business.entity.GroupGrantedMachine;
import com.ellavel.sec.business.entity.GroupGrantedMachinePK;
import com.ellavel.sec.business.entity.Machine;
import com.ellavel.sec.business.entity.UserGroupMachine;
import com.ellavel.sec.business.exceptions.IPAddressExistsException;
import com.ellavel.sec.business.exceptions.MACAddressExistsException;
import com.ellavel.sec.business.exceptions.MachineNameExistsException;
import com.ellavel.sec.business.exceptions.MachineNotExistsException;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Machines through MachineBO and GroupGrantedMachineBO on the private MariaDB: each machine named,
 * addressed and numbered for this run, in the seed's group 10 (user 1 is linked to it).
 */
@ExtendWith(SecFactoryExtension.class)
class MachineBOTest {

	/**
	 * nanoTime modulo one billion in base 36 gives a short suffix of at most six characters. Names
	 * and MAC addresses carry it, so a later run on the same database does not clash with rows
	 * left by an earlier one.
	 */
	private static final String RUN = Long.toString(System.nanoTime() % 1_000_000_000L, 36);
	/**
	 * Numbers the machines of this run; incrementAndGet makes the first one 1, so names start at
	 * "m1-".
	 */
	private static final AtomicInteger SEQ = new AtomicInteger();
	private static final Long GROUP = 10L;
	private static final MachineBO BO = MachineBO.getInstance();

	/** A machine of group 10 with a name, MAC and IP address no other run uses. */
	private static Machine machine() {
		// The IP comes from the microsecond clock plus the sequence number, masked to 24 bits.
		// Adding n keeps two machines made in the same microsecond apart.
		int n = SEQ.incrementAndGet();
		long ip = (System.nanoTime() / 1000 + n) & 0xffffff;
		Machine machine = new Machine();
		machine.setName("m" + n + "-" + RUN);
		machine.setMacAddress("mac" + n + "-" + RUN);
		machine.setIp("10." + (ip >> 16) + "." + ((ip >> 8) & 255) + "." + (ip & 255));
		machine.setGroupCode(GROUP);
		machine.setMinistryCode(1L);
		machine.setWorkCenterCode(1L);
		return machine;
	}

	/**
	 * Callers read getCode() from the returned object, so they rely on add filling in the code of
	 * the machine passed to it.
	 */
	private static Machine added() throws Exception {
		Machine machine = machine();
		BO.add(machine);
		return machine;
	}

	/**
	 * Matches by code with equals rather than ==, because codes are Long objects.
	 */
	private static boolean has(List<Machine> machines, Long code) {
		return machines.stream().anyMatch(m -> m.getCode().equals(code));
	}

	@Test
	void definesAMachineAndRefusesATakenMacIpOrName() throws Exception {
		Machine machine = added();
		Machine read = BO.getByPK(Machine.class, machine.getCode());
		assertEquals(machine.getName(), read.getName());
		assertEquals(GROUP, read.getGroupCode());
		// A probe carrying only the group code acts as the filter for getAllMachines.
		Machine ofGroup = new Machine();
		ofGroup.setGroupCode(GROUP);
		assertTrue(has(BO.getAllMachines(Machine.class, ofGroup), machine.getCode()));

		// Each duplicate probe is fresh except for one copied field, so the exception type shows
		// which uniqueness check fired.
		Machine other = machine();
		other.setMacAddress(machine.getMacAddress());
		assertThrows(MACAddressExistsException.class, () -> BO.add(other));
		Machine sameIp = machine();
		sameIp.setIp(machine.getIp());
		assertThrows(IPAddressExistsException.class, () -> BO.add(sameIp));
		Machine sameName = machine();
		sameName.setName(machine.getName());
		assertThrows(MachineNameExistsException.class, () -> BO.add(sameName));
	}

	@Test
	void updatesAndDeletesAMachine() throws Exception {
		Machine machine = added();
		Machine other = added();
		machine.setDescription("moved");
		BO.update(machine);
		assertEquals("moved", BO.getByPK(Machine.class, machine.getCode()).getDescription());

		// Update applies the same MAC check as add, against another stored machine.
		machine.setMacAddress(other.getMacAddress());
		assertThrows(MACAddressExistsException.class, () -> BO.update(machine));

		// Once deleted, the row is gone: getByPK returns null, and updating the stale object
		// raises MachineNotExistsException.
		BO.delete(other.getCode());
		assertNull(BO.getByPK(Machine.class, other.getCode()));
		assertThrows(MachineNotExistsException.class, () -> BO.update(other));
	}

	@Test
	void grantsAMachineToAGroup() throws Exception {
		GroupGrantedMachineBO granted = GroupGrantedMachineBO.getInstance();
		Machine machine = added();
		// The grant pairs group 110 with the new machine. The lists and the IP lookup below see
		// it, and deleting it by its composite key reverses each result.
		GroupGrantedMachine grant = new GroupGrantedMachine();
		grant.setGroupCode(110L);
		grant.setMachineCode(machine.getCode());
		granted.add(grant);

		assertTrue(has(granted.getAll(Machine.class, 110L, null, null), machine.getCode()));
		assertEquals(machine.getCode(), granted.getMachine(Machine.class, 110L, machine.getIp(), null).getCode());
		assertTrue(!has(granted.getAllNotGranted(Machine.class, 110L, 1L, 1L), machine.getCode()));

		granted.delete(new GroupGrantedMachinePK(110L, machine.getCode()));
		assertNull(granted.getMachine(Machine.class, 110L, machine.getIp(), null));
		assertTrue(has(granted.getAllNotGranted(Machine.class, 110L, 1L, 1L), machine.getCode()));
	}

	@Test
	void listsTheGroupsMachinesAvailableToAUser() throws Exception {
		Machine machine = added();
		SearchMachinesDTO search = new SearchMachinesDTO();
		search.setGroupCode(GROUP);
		search.setUserCode(1L);
		// The search is narrowed to this machine's unique name, so the list holds at most this
		// machine.
		search.setName(machine.getName());
		assertTrue(has(BO.listAvailableGroupMachines(Machine.class, search), machine.getCode()));

		// Once user 1 is linked to the machine in the group, the machine drops out of the
		// available list, so the same search comes back empty.
		UserGroupMachine link = new UserGroupMachine();
		link.setGroupCode(GROUP);
		link.setUserCode(1L);
		link.setMachineCode(machine.getCode());
		link.setActive(true);
		UserGroupMachineBO.getInstance().add(link);
		assertTrue(BO.listAvailableGroupMachines(Machine.class, search).isEmpty());
	}
}
