/*
 * Checks linking a machine to a user within a group and unlinking it, through the machine and
 * user-group-machine BOs, against the database the extension sets up. Each test starts with
 * linkNewMachine, which stores a machine named for that call, reads its generated code back by MAC
 * address and links it as active to user 1 in group 10. find then lists that user's machines in a
 * group and picks the one with the given code. Each test works on a machine of its own, so the
 * tests share no rows and can run in any order.
 */
package com.ellavel.sec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellavel.sec.business.bo.MachineBO;
import com.ellavel.sec.business.bo.UserGroupMachineBO;
import com.ellavel.sec.business.entity.Machine;
import com.ellavel.sec.business.entity.UserGroup;
import com.ellavel.sec.business.entity.UserGroupMachine;
import com.ellavel.sec.business.entity.UserGroupMachinePK;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * User-group machines on the private MariaDB, through UserGroupMachineBO: the seed's user 1 in
 * group 10 (user 2 is in group 110), each test with a machine of its own.
 */
@ExtendWith(SecFactoryExtension.class)
class UserGroupMachineTest {

	private static final Long GROUP = 10L;
	private static final Long USER = 1L;

	/**
	 * The id joins the nanosecond clock in hex with a random number below 1000, so repeated calls
	 * give distinct names and MAC addresses. The IP is a random 127.x.y.z address.
	 */
	private static Long linkNewMachine() throws Exception {
		ThreadLocalRandom random = ThreadLocalRandom.current();
		String id = "ugm-" + Long.toHexString(System.nanoTime()) + random.nextInt(1000);
		Machine machine = new Machine();
		machine.setName(id);
		machine.setMacAddress(id);
		machine.setIp("127." + random.nextInt(256) + "." + random.nextInt(256) + "." + random.nextInt(256));
		MachineBO.getInstance().add(machine);
		// The unique MAC address is the key used to fetch the stored machine's code, which the
		// link then refers to.
		Long code = MachineBO.getInstance().getByMacAddress(Machine.class, id).getCode();

		UserGroupMachine link = new UserGroupMachine();
		link.setGroupCode(GROUP);
		link.setUserCode(USER);
		link.setMachineCode(code);
		link.setActive(true);
		UserGroupMachineBO.getInstance().add(link);
		return code;
	}

	private static UserGroupMachine find(Long groupCode, Long userCode, Long machineCode) throws Exception {
		List<UserGroupMachine> list = UserGroupMachineBO.getInstance().getUserMachines(UserGroupMachine.class,
				UserGroup.class, Machine.class, groupCode, userCode);
		// Returns null when no listed machine has the code, and the tests use that to assert
		// absence. Codes are compared with equals because they are boxed Longs.
		return list.stream().filter(m -> m.getMachineCode().equals(machineCode)).findFirst().orElse(null);
	}

	@Test
	void addsAMachineAndListsItAmongTheUsersMachinesInTheGroup() throws Exception {
		Long code = linkNewMachine();

		UserGroupMachine read = find(GROUP, USER, code);
		assertTrue(read.getActive());
		assertEquals(code, read.getMachine().getCode());
		assertTrue(read.getMachine().getName().startsWith("ugm-"));
		assertEquals(GROUP, read.getUserGroup().getGroupCode());
		assertEquals(USER, read.getUserGroup().getUserCode());
		// another user's link, and the codes given the other way round, list nothing of it
		assertNull(find(110L, 2L, code));
		// Swapping the arguments asks for group 1 and user 10, where the new link must not appear.
		assertNull(find(USER, GROUP, code));
	}

	@Test
	void removesTheMachineFromTheUserInTheGroup() throws Exception {
		Long code = linkNewMachine();

		UserGroupMachineBO.getInstance().delete(new UserGroupMachinePK(GROUP, USER, code));
		assertNull(find(GROUP, USER, code));
	}
}
