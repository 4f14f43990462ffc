/*
 * Parses JSON cards with the Gson instance from GsonHolder into SCardBean and checks what
 * getContent builds from each card's raw data. The first test walks the billInfo, list, info,
 * report1 and faq1 types, reading one nested field from each resulting bean. The second test
 * checks three things: getContent returns the very same object on a second call, it gives null for
 * a type it does not read, and a list card without data still gives a bean with an empty list.
 */
package com.galvonex.assistant.net.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SCardBeanTest {

    /**
     * Every card in both tests comes through this helper, so both tests exercise the Gson instance
     * GsonHolder hands out rather than one built here.
     */
    private static SCardBean card(String json) {
        return GsonHolder.getDefaultGson().fromJson(json, SCardBean.class);
    }

    @Test
    public void eachCardTypeIsReadIntoItsBean() {
        // The type field picks the bean class that getContent returns, so each cast is part of the
        // check: a different class would fail with ClassCastException before any assertion runs.
        SCardTypeFlowBean flow = (SCardTypeFlowBean) card("{\"type\":\"billInfo\",\"data\":{\"title\":\"报销单\","
                + "\"leftTitle\":[\"金额\"],\"rightContent\":[\"100\"],\"button\":[{\"text\":\"同意\",\"eventType\":\"agree\"}]}}").getContent();
        assertEquals("报销单", flow.getTitle());
        assertEquals("100", flow.getRightContent().get(0));
        assertEquals("agree", flow.getButton().get(0).getEventType());

        SCardTypeTextListBean list = (SCardTypeTextListBean) card("{\"type\":\"list\",\"data\":[{\"text\":\"财务部\",\"url\":\"u1\"},{\"text\":\"人事部\"}]}").getContent();
        assertEquals(2, list.getData().size());
        assertEquals("u1", list.getData().get(0).getUrl());

        SCardTypeInfoListBean info = (SCardTypeInfoListBean) card("{\"type\":\"info\",\"data\":[{\"title\":\"签到\",\"logoStyle\":\"circle\"}]}").getContent();
        assertEquals("circle", info.getData().get(0).getLogoStyle());

        SCardTypeReportBean report = (SCardTypeReportBean) card("{\"type\":\"report1\",\"data\":{\"title\":\"日报\","
                + "\"entry\":[{\"dline\":true,\"items\":[{\"itemType\":\"total\",\"amount\":\"3\"}]}]}}").getContent();
        assertTrue(report.getEntry().get(0).isDline());
        assertEquals("total", report.getEntry().get(0).getItems().get(0).getItemType());

        SCardTypeSmartFaqBean faq = (SCardTypeSmartFaqBean) card("{\"type\":\"faq1\",\"data\":{\"content\":\"答案\","
                + "\"recommend\":{\"title\":\"猜你想问\",\"list\":[{\"text\":\"问题\"}]}}}").getContent();
        assertEquals("猜你想问", faq.getRecommend().getTitle());
        assertEquals("问题", faq.getRecommend().getList().get(0).getText());
    }

    @Test
    public void theContentIsParsedOnceAndAnUnknownTypeGivesNone() {
        SCardBean bean = card("{\"type\":\"button\",\"data\":{\"text\":\"去打卡\",\"url\":\"cloudhub://signin\"}}");
        SCardTypeDataBase first = bean.getContent();
        assertEquals("cloudhub://signin", ((SCardTypeBtnBean) first).getUrl());
        // assertSame rather than assertEquals: the second call must hand back the identical object
        // from the first call, which shows the content is built once and then kept.
        assertSame(first, bean.getContent());

        // video is not one of the types read, so getContent yields null here instead of a bean.
        assertNull(card("{\"type\":\"video\",\"data\":{}}").getContent());
        // The list card has no data key at all, yet getData still returns a list whose size is 0,
        // not null, so callers can take its size without a null check.
        assertEquals(0, ((SCardTypeTextListBean) card("{\"type\":\"list\"}").getContent()).getData().size());
    }
}
