/*
 * Covers the catalogue of object types and their properties, storing a tree of pages and buttons
 * so that a second submission reuses what exists, storing business objects for those pages, and
 * the checks on business object properties. devObject builds an unstored dev object and, when
 * given a parent, makes it that parent's only child. pages uses it to put together a root, a page
 * and a button, and returns a fresh tree on every call so the same shape can be submitted again.
 * Type and property names carry RUN, which comes from the clock, so names from separate runs do
 * not clash.
 */
package com.ellavel.sec.business.bo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ellavel.sec.SecFactoryExtension;
import com.ellavel.sec.business.dto.serializer.DTOPages;
import com.ellavel.sec.business.entity.BsnObject;
import com.ellavel.sec.business.entity.BsnObjectProperty;
import com.ellavel.sec.business.entity.BsnObjectPropertyPK;
import com.ellavel.sec.business.entity.DevObject;
import com.ellavel.sec.business.entity.DevObjectType;
import com.ellavel.sec.business.entity.DevObjectTypeProperty;
import com.ellavel.sec.business.entity.DevTechnology;
import com.ellavel.sec.business.entity.Module;
import com.ellavel.sec.business.exceptions.RequiredGrantedOrRevokedValueException;
import com.ellavel.sec.business.exceptions.RequiredPropertyException;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/**
 * Dev technologies, object types and properties, dev objects and business objects through their BOs
 * on the private MariaDB: types named for the run, objects in a module of an application of the
 * test's own (technology 1 of the seed: type 1 page, 2 button).
 */
@ExtendWith(SecFactoryExtension.class)
class DevObjectBOTest {

	/**
	 * The nanosecond clock modulo 10^9, written in base 36, gives a tag of at most six characters,
	 * since 36^6 exceeds 10^9.
	 */
	private static final String RUN = Long.toString(System.nanoTime() % 1_000_000_000L, 36);

	private static DevObject devObject(Module module, String id, long type, DevObject parent) {
		DevObject object = new DevObject();
		object.setId(id);
		object.setDefaultBsnName(id);
		object.setObjectTypeCode(type);
		object.setModuleCode(module.getCode());
		object.setFirstParentCode(0L);
		object.setTreeLevel(0L);
		object.setLeaf(0L);
		object.setUnderDevelopment(0L);
		object.setParentObject(parent);
		// Replaces the parent's sub-object list with a list holding only this object, so a second
		// call for the same parent drops the first child.
		if (parent != null)
			parent.setSubObjects(List.of(object));
		return object;
	}

	/** A page with a save button, under a root that is not stored itself. */
	private static DevObject pages(Module module) {
		DevObject page = devObject(module, "/orders.jsf", 1L, null);
		devObject(module, "save", 2L, page);
		DevObject root = devObject(module, "root", 1L, null);
		root.setSubObjects(List.of(page));
		return root;
	}

	@Test
	void addsObjectTypesWithPropertiesAndContainedTypes() throws Exception {
		DevObjectType grid = new DevObjectType();
		grid.setName("Grid " + RUN);
		grid.setRoot(0L);
		grid.setTechnologyCode(1L);
		DevObjectTypeBO.getInstance().add(grid);
		DevObjectTypeProperty visible = new DevObjectTypeProperty();
		visible.setName("visible " + RUN);
		visible.setObjectTypeCode(grid.getCode());
		visible.setGrantedDefaultValue("true");
		visible.setRevokedDefaultValue("false");
		visible.setGuiProperty(1L);
		DevObjectTypePropertyBO.getInstance().add(visible);
		assertEquals(visible.getName(),
				DevObjectTypePropertyBO.getInstance().getByPK(DevObjectTypeProperty.class, visible.getCode()).getName());

		DevObjectTypeBO types = DevObjectTypeBO.getInstance();
		DevObjectType page = types.getByPK(DevObjectType.class, 1L);
		DevObjectContainedTypeBO contained = DevObjectContainedTypeBO.getInstance();
		assertTrue(contained.getNotLinkedTypes(DevObjectType.class, page).stream().anyMatch(t -> t.getCode().equals(grid.getCode())));
		// Linking grid to type 1 moves it from the page type's not-linked list to its contained
		// list.
		contained.add(grid, 1L);
		assertTrue(contained.getByObjectType(DevObjectType.class, page).stream().anyMatch(t -> t.getCode().equals(grid.getCode())));
		assertFalse(contained.getNotLinkedTypes(DevObjectType.class, page).stream().anyMatch(t -> t.getCode().equals(grid.getCode())));

		// Loading technology 1 with its related data brings back the new type along with its one
		// property.
		DevTechnology technology = DevTechnologyBO.getInstance().getRelatedInfo(DevTechnology.class, 1L);
		DevObjectType loaded = technology.getObjectTypes().stream().filter(t -> t.getCode().equals(grid.getCode()))
				.findFirst().get();
		assertEquals(visible.getCode(), loaded.getProperties().get(0).getCode());
	}

	@Test
	void addsAPagesTreeOnceAndItsBusinessObjects() throws Exception {
		Module module = ApplicationBOTest.applicationWithMain();
		DevObjectBO devObjects = DevObjectBO.getInstance();
		DevObject first = pages(module);
		// The first submission stores the tree; page is then the stored page, and the later steps
		// rely on its code.
		devObjects.addPagesTree(first);
		DevObject page = first.getSubObjects().get(0);
		DevObject again = pages(module);
		devObjects.addPagesTree(again);
		// the second tree finds the page by its name and the button by name and parent
		assertTrue(again.getSubObjects().get(0).isOld());
		DevObject button = again.getSubObjects().get(0).getSubObjects().get(0);
		assertTrue(button.isOld());
		assertEquals(page.getSubObjects().get(0).getCode(), button.getCode());
		// A third fresh tree run through checkExistingPages reports its one page as already
		// stored.
		assertEquals(1, devObjects.checkExistingPages(pages(module)).getOldPages().getPages().size());
		assertEquals(button.getCode(), devObjects.getObjectsTreeInParentObject(DevObject.class, page.getCode())
				.getSubObjects().get(0).getCode());

		BsnObjectBO bsnObjects = BsnObjectBO.getInstance();
		Long[] codes = new Long[2];
		// Adds the same business page twice, first with its dev page marked new and then marked
		// old. Both runs must end with the same code, so the second one reuses the stored business
		// object.
		for (int run = 0; run < 2; run++) {
			page.setOld(run == 1);
			BsnObject bsnPage = new BsnObject();
			bsnPage.setName("Orders");
			bsnPage.setDevObject(page);
			bsnPage.setDevObjectCode(page.getCode());
			bsnPage.setDevObjName(page.getId());
			BsnObject root = new BsnObject();
			root.setSubObjects(List.of(bsnPage));
			DTOPages result = bsnObjects.addPagesTree(root);
			codes[run] = bsnPage.getCode();
			// scripts only for what was inserted
			assertEquals(run == 0 ? 1 : 0, result.getBsnObjScriptGenerated().size());
		}
		assertEquals(codes[0], codes[1]);
		// a page without its dev object's name fails as a whole: nothing is stored
		page.setOld(false);
		BsnObject unnamed = new BsnObject();
		unnamed.setName("Unnamed");
		unnamed.setDevObject(page);
		unnamed.setDevObjectCode(page.getCode());
		BsnObject root = new BsnObject();
		root.setSubObjects(List.of(unnamed));
		// unnamed lacks the dev object name that the earlier runs set. Its code is read back
		// afterwards to confirm that no row exists, and the business page stored earlier keeps its
		// name.
		assertThrows(NullPointerException.class, () -> bsnObjects.addPagesTree(root));
		assertNull(bsnObjects.getByPK(BsnObject.class, unnamed.getCode()));
		assertEquals("Orders", bsnObjects.getByPK(BsnObject.class, codes[0]).getName());
	}

	@Test
	void aPropertyNeedsItsTypePropertyAndAValue() throws Exception {
		BsnObjectPropertyBO properties = BsnObjectPropertyBO.getInstance();
		Module module = ApplicationBOTest.applicationWithMain();
		DevObject page = devObject(module, "/p" + RUN, 1L, null);
		DevObjectBO.getInstance().add(page);
		BsnObject bsn = new BsnObject();
		bsn.setName("P");
		bsn.setDevObjectCode(page.getCode());
		BsnObjectBO.getInstance().add(bsn);

		BsnObjectProperty property = new BsnObjectProperty();
		property.setObjectCode(bsn.getCode());
		// Empty granted and revoked values count as missing, as the assertions below show.
		property.setGrantedValue("");
		property.setRevokedValue("");
		// The missing property code is reported first, before the values are looked at.
		assertThrows(RequiredPropertyException.class, () -> properties.add(property));
		property.setPropertyCode(1L);
		// Once property code 1 is set, the empty values are what gets refused.
		assertThrows(RequiredGrantedOrRevokedValueException.class, () -> properties.add(property));
		property.setGrantedValue("true");
		// One non-empty value is enough; the revoked value stays empty.
		properties.add(property);
		BsnObjectPropertyPK pk = new BsnObjectPropertyPK(bsn.getCode(), 1L);
		assertEquals("true", properties.getByPK(BsnObjectProperty.class, pk).getGrantedValue());

		property.setGrantedValue("");
		// update applies the same value check as add.
		assertThrows(RequiredGrantedOrRevokedValueException.class, () -> properties.update(property));
		// delete takes the object code and the property code, the two parts of the key.
		properties.delete(bsn.getCode(), 1L);
		assertNull(properties.getByPK(BsnObjectProperty.class, pk));
	}
}
