/*
 * Exercises notifications, the access log and the user and module reports on data each test
 * creates, using the users, groups, top branch and RUN tag inherited from GroupsFixture.
 * Notifications get time windows relative to now and are matched by their run-tagged brief
 * message. Access log entries are written one at a time and then ranked. The report test first
 * builds an application, a page, a business object and a two-level group branch with grants, then
 * queries the lists and their counts. Every test makes its own users, so rows from other tests do
 * not reach the counts it checks.
 */
package com.ellavel.sec.business.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellavel.sec.business.dto.reports.ModuleUsersSearchDTO;
import com.ellavel.sec.business.dto.reports.UserRulesGroupSearchDTO;
import com.ellavel.sec.business.dto.reports.UserRulesSearchDTO;
import com.ellavel.sec.business.entity.AccessLogEntry;
import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.DevObject;
import com.ellavel.sec.business.entity.Module;
import com.ellavel.sec.business.entity.Notification;
import com.ellavel.sec.business.entity.User;

import java.sql.Timestamp;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Notifications, the access log and the reports through their BOs on the private MariaDB, on users,
 * groups and an application of the test's own (the directory runs for the users and groups).
 */
class ActivityBOTest extends GroupsFixture {

	/**
	 * Offsets are whole days from the current time. For example, (-1, 1) gives a window from
	 * yesterday to tomorrow that contains now, while (-3, -1) ended a day ago. RUN is appended to
	 * the brief message so that listed can tell this run's notifications apart.
	 */
	private static Notification notification(String brief, long fromDays, long toDays) {
		long day = 86_400_000L, now = System.currentTimeMillis();
		Notification notification = new Notification();
		notification.setType(1L);
		notification.setBriefMsg(brief + RUN);
		notification.setFromTime(new Timestamp(now + fromDays * day));
		notification.setToTime(new Timestamp(now + toDays * day));
		notification.setCountDown(false);
		notification.setForAll(false);
		return notification;
	}

	/**
	 * Matches on the brief message alone, which the names and the RUN suffix keep distinct for
	 * each notification built here.
	 */
	private static boolean listed(Long userCode, Notification notification) throws Exception {
		return NotificationBO.getInstance().getActiveNotificByUser(Notification.class, userCode).stream()
				.anyMatch(n -> n.getBriefMsg().equals(notification.getBriefMsg()));
	}

	@Test
	void listsAllOfAUsersActiveNotifications() throws Exception {
		User user = user("ntf");
		User other = user("ntf2");
		Notification first = notification("first", -1, 1), second = notification("second", -1, 1);
		Notification ended = notification("ended", -3, -1);
		for (Notification notification : List.of(first, second, ended))
			NotificationBO.getInstance().addNotificationUser(notification, List.of(user));

		assertTrue(listed(user.getCode(), first) && listed(user.getCode(), second));
		// The ended notification was assigned to user as well, but its window has closed; other
		// was never assigned anything.
		assertFalse(listed(user.getCode(), ended) || listed(other.getCode(), first));
	}

	@Test
	void tellsTheMostAndTheLatestAccessedObjects() throws Exception {
		Long user = user("log").getCode();
		// Object 1 is logged twice and object 2 once, so 1 ranks first by count while 2, logged
		// last, ranks first by recency.
		for (long bsnObject : new long[] { 1, 1, 2 }) {
			AccessLogEntry entry = new AccessLogEntry();
			entry.setUserCode(user);
			entry.setGroupCode(10L);
			entry.setSessionId(RUN);
			entry.setBsnObjectCode(bsnObject);
			AccessLogBO.getInstance().add(entry);
			// Spaces the entries apart in time so that the latest-accessed order does not hinge on
			// equal times.
			Thread.sleep(5);
		}
		List<BsnObject> most = AccessLogBO.getInstance().getMostAccessed(user, 10L, 5);
		assertEquals(List.of(1L, 2L), most.stream().map(BsnObject::getCode).toList());
		assertEquals(1L, most.get(0).getDevObject().getCode());
		assertEquals(List.of(2L, 1L), AccessLogBO.getInstance().getLatestAccessed(user, 10L, 5).stream()
				.map(BsnObject::getCode).toList());
		// The last argument caps the list: with 1, only the most accessed object comes back.
		assertEquals(1, AccessLogBO.getInstance().getMostAccessed(user, 10L, 1).size());
	}

	@Test
	void reportsUserRulesAndModuleUsersWithTheirCounts() throws Exception {
		Module module = ApplicationBOTest.applicationWithMain();
		DevObject page = new DevObject();
		page.setId("/report" + RUN);
		page.setObjectTypeCode(1L);
		page.setModuleCode(module.getCode());
		DevObjectBO.getInstance().add(page);
		BsnObject object = new BsnObject();
		object.setName("Report");
		object.setDevObjectCode(page.getCode());
		BsnObjectBO.getInstance().add(object);

		Long branch = group(top, "Reports").getCode();
		Long group = group(branch, "Readers").getCode();
		GroupFunctionBO functions = GroupFunctionBO.getInstance();
		functions.grantApplication(group, module.getApplicationCode(), 1L, 1L, false);
		functions.grantModule(group, module, 1L, 1L, false);
		functions.grantObject(group, object, 1L, 1L);
		User user = user("rpt");
		UserGroupBO.getInstance().link(link(group, user, 0L), 1L);

		UserRulesSearchDTO rules = new UserRulesSearchDTO();
		rules.setGroupCode(branch);
		rules.setStartIndex(1);
		rules.setRowCount(10);
		// Searching the branch alone counts nobody, because the user sits in its child group
		// Readers. Setting allBranches makes the same search find that user.
		assertEquals(0, UserBO.getInstance().getSearchCount(rules));
		rules.setAllBranches(true);
		assertEquals(List.of(user.getCode()), UserBO.getInstance().search(rules, User.class).stream().map(User::getCode).toList());
		assertEquals(1, UserBO.getInstance().getSearchCount(rules));

		UserRulesGroupSearchDTO byGroup = new UserRulesGroupSearchDTO();
		byGroup.setUserCode(user.getCode().intValue());
		byGroup.setGroupCode(group);
		byGroup.setApplicationCode(module.getApplicationCode().intValue());
		byGroup.setModuleCode(module.getCode().intValue());
		byGroup.setStartIndex(1);
		byGroup.setRowCount(10);
		UserRevokedFunctionBO revoked = UserRevokedFunctionBO.getInstance();
		// For the user in Readers, each revoked-function query returns the one module and the one
		// object granted above, and each count is 1.
		assertEquals(module.getCode(), revoked.getModulesForUser(byGroup).get(0).getCode());
		assertEquals(1, revoked.getModulesCountForUser(byGroup));
		assertEquals(object.getCode(), revoked.getObjectsForUser(byGroup).get(0).getCode());
		assertEquals(1, revoked.getObjectsCountForUser(byGroup));

		ModuleUsersSearchDTO moduleUsers = new ModuleUsersSearchDTO();
		moduleUsers.setModuleCode(module.getCode());
		moduleUsers.setStartIndex(1);
		moduleUsers.setRowCount(10);
		// Listing the users of the module finds only the Readers user, since no other group was
		// granted this new module.
		assertEquals(List.of(user.getCode()), functions.getItemUsers(User.class, moduleUsers).stream().map(User::getCode).toList());
		assertEquals(1, functions.getItemUsersCount(moduleUsers));
	}
}
