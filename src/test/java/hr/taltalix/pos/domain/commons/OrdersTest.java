package hr.taltalix.pos.domain.commons;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

public class OrdersTest {

    @Test
    public void aDiscountedTotalIsUndoneToTheMemorizedOne() {
        Orders order = new Orders();
        order.setTotal(new BigDecimal("20.00"));
        order.memorizeCurrentTotal();
        order.setTotal(new BigDecimal("18.00"));
        assertEquals(new BigDecimal("20.00"), order.getTotalWithoutPopust());
        order.resetCurrentTotal();
        assertEquals(new BigDecimal("20.00"), order.getTotal());
    }

    @Test
    public void withoutACurrentCourseTheNullCourseCarriesTheLabel() {
        Orders order = new Orders();
        assertEquals("No course", order.getCurrentCourse("No course").getLabel());
        order.setCurrentCourse(new Course(3, "Main", 2));
        assertEquals("Main", order.getCurrentCourse("No course").getLabel());
    }
}
