// Part of the stand-in for the Baidu map SDK's POI search (com.baidu.mapapi.search.poi): the small
// gazetteer the searches place their answers in. One entry per city, with its names (simplified,
// traditional, pinyin) and the coordinates of its centre.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

/**
 * Unlike the SDK's POI search, which asks Baidu's servers, the stubbed searches resolve city names
 * only against this fixed table of 41 cities and a short list of nationwide words, taking the
 * first city in table order whose name occurs anywhere in the text.
 */
final class CityTable {

    static final class City {
        final String[] names;
        final LatLng centre;

        City(String[] names, double latitude, double longitude) {
            this.names = names;
            this.centre = new LatLng(latitude, longitude);
        }

        String name() {
            return names[0];
        }
    }

    static final City[] CITIES = {
            new City(new String[]{"北京", "北京", "Beijing"}, 39.9042, 116.4074),
            new City(new String[]{"上海", "上海", "Shanghai"}, 31.2304, 121.4737),
            new City(new String[]{"天津", "天津", "Tianjin"}, 39.3434, 117.3616),
            new City(new String[]{"重庆", "重慶", "Chongqing"}, 29.5630, 106.5516),
            new City(new String[]{"广州", "廣州", "Guangzhou"}, 23.1291, 113.2644),
            new City(new String[]{"深圳", "深圳", "Shenzhen"}, 22.5431, 114.0579),
            new City(new String[]{"杭州", "杭州", "Hangzhou"}, 30.2741, 120.1551),
            new City(new String[]{"南京", "南京", "Nanjing"}, 32.0603, 118.7969),
            new City(new String[]{"苏州", "蘇州", "Suzhou"}, 31.2989, 120.5853),
            new City(new String[]{"武汉", "武漢", "Wuhan"}, 30.5928, 114.3055),
            new City(new String[]{"成都", "成都", "Chengdu"}, 30.5728, 104.0668),
            new City(new String[]{"西安", "西安", "Xi'an"}, 34.3416, 108.9398),
            new City(new String[]{"沈阳", "瀋陽", "Shenyang"}, 41.8057, 123.4315),
            new City(new String[]{"大连", "大連", "Dalian"}, 38.9140, 121.6147),
            new City(new String[]{"哈尔滨", "哈爾濱", "Harbin"}, 45.8038, 126.5350),
            new City(new String[]{"长春", "長春", "Changchun"}, 43.8171, 125.3235),
            new City(new String[]{"济南", "濟南", "Jinan"}, 36.6512, 117.1201),
            new City(new String[]{"青岛", "青島", "Qingdao"}, 36.0671, 120.3826),
            new City(new String[]{"郑州", "鄭州", "Zhengzhou"}, 34.7466, 113.6253),
            new City(new String[]{"长沙", "長沙", "Changsha"}, 28.2282, 112.9388),
            new City(new String[]{"福州", "福州", "Fuzhou"}, 26.0745, 119.2965),
            new City(new String[]{"厦门", "廈門", "Xiamen"}, 24.4798, 118.0894),
            new City(new String[]{"南昌", "南昌", "Nanchang"}, 28.6820, 115.8579),
            new City(new String[]{"合肥", "合肥", "Hefei"}, 31.8206, 117.2272),
            new City(new String[]{"昆明", "昆明", "Kunming"}, 25.0389, 102.7183),
            new City(new String[]{"贵阳", "貴陽", "Guiyang"}, 26.6470, 106.6302),
            new City(new String[]{"南宁", "南寧", "Nanning"}, 22.8170, 108.3665),
            new City(new String[]{"海口", "海口", "Haikou"}, 20.0440, 110.1999),
            new City(new String[]{"兰州", "蘭州", "Lanzhou"}, 36.0611, 103.8343),
            new City(new String[]{"西宁", "西寧", "Xining"}, 36.6171, 101.7782),
            new City(new String[]{"银川", "銀川", "Yinchuan"}, 38.4872, 106.2309),
            new City(new String[]{"乌鲁木齐", "烏魯木齊", "Urumqi"}, 43.8256, 87.6168),
            new City(new String[]{"拉萨", "拉薩", "Lhasa"}, 29.6520, 91.1721),
            new City(new String[]{"呼和浩特", "呼和浩特", "Hohhot"}, 40.8424, 111.7490),
            new City(new String[]{"太原", "太原", "Taiyuan"}, 37.8706, 112.5489),
            new City(new String[]{"石家庄", "石家莊", "Shijiazhuang"}, 38.0428, 114.5149),
            new City(new String[]{"台北", "臺北", "Taipei"}, 25.0330, 121.5654),
            new City(new String[]{"台中", "臺中", "Taichung"}, 24.1477, 120.6736),
            new City(new String[]{"高雄", "高雄", "Kaohsiung"}, 22.6273, 120.3014),
            new City(new String[]{"香港", "香港", "Hong Kong"}, 22.3193, 114.1694),
            new City(new String[]{"澳门", "澳門", "Macau"}, 22.1987, 113.5439)
    };

    // Words that mean "the whole country" rather than one city.
    private static final String[] NATIONWIDE = {"全国", "全國", "中国", "中國", "China"};

    private CityTable() {
    }

    static boolean isNationwide(String text) {
        String trimmed = text.trim();
        if (trimmed.length() == 0) {
            return true;
        }
        for (String word : NATIONWIDE) {
            if (trimmed.equalsIgnoreCase(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first city one of whose names the text contains, or null.
     */
    static City find(String text) {
        String lower = text.toLowerCase(Locale.ENGLISH);
        for (City city : CITIES) {
            for (String name : city.names) {
                if (lower.contains(name.toLowerCase(Locale.ENGLISH))) {
                    return city;
                }
            }
        }
        return null;
    }

    /**
     * A city the table does not know still gets a fixed centre: one derived from its name, inside
     * the box that holds the table's cities.
     */
    static City derive(String name) {
        // An unknown city gets invented coordinates rather than a server answer: latitude 20 to 45
        // from the low 16 bits of the trimmed name's hash, longitude 88 to 126 from its high 16
        // bits, so one name always maps to one point.
        int hash = name.trim().hashCode();
        double latitude = 20.0 + ((hash & 0xFFFF) / 65535.0) * 25.0;
        double longitude = 88.0 + (((hash >>> 16) & 0xFFFF) / 65535.0) * 38.0;
        return new City(new String[]{name.trim()}, latitude, longitude);
    }
}
