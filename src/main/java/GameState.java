/*
 * Holds the game's play state: the day and clock, the current map and submap, and per-character
 * affinity, unlock and event flags, plus fixed tables of map names, travel times and per-period
 * scene texts built in the constructor. Movement goes through moveTo, which asks getMoveTime for
 * the cost from the old position before changing it. Location names, scene lines and the map image
 * are all looked up from currentMap, currentSubmap and the time period of the hour. Images are
 * fetched as bytes from getimage URLs built with MGW.buildUrl and decoded with Image.createImage,
 * some from bundled resources first. saveState and loadState round-trip the character tables,
 * position and clock through one fixed-width string record.
 */
import java.util.Timer;

import javax.microedition.lcdui.Image;

final class GameState {

  public final int charaCount = 6;      // キャラ数
  public final int mapCount = 4;        // マップ数
  public final int placeCount = 11;     // 移動先の行数（サブマップ 4+3+3、マップ4は1行）
  /**
   * Hours up to and including this value fall in time period 1 in getTimePeriod.
   */
  public final int noonHour = 11; // 昼になる時刻

  // 格納される現在のマップのindex
  private int currentMap = 3;

  // 現在のサブマップのindex
  private int currentSubmap = 2;

  // 現在の日付
  public int day = 1;

  // 現在の時間
  public int hour = 7; 
  /**
   * addMinutes and addFifteenMinutes carry whole hours out of minute, but hour itself is never
   * wrapped, so it can reach 24 or more; getTimeText and isPastMidnight handle that case.
   */
  public int minute = 0;

  // 番号は1-origin
  private int[][] eventFlags;      // イベント解放状態[charaIndex][eventIndex]
  /**
   * These arrays have 14 slots so that 1-origin indices 1 to 13 fit; the save and load loops skip
   * slot 0.
   */
  private String[] charaNames;     // キャラの名前
  private int[] affinities;        // キャラとの信頼度
  private int[] unlockedFlags;     // キャラの解放状態

  // マップ移動時間[from][to]
  public   int[][] travelTimes;

  // マップの名前
  public   String[] mapNames;
  /**
   * Indexed [map][period], with period 1 to 4 from getTimePeriod; getSceneLines reads it only for
   * maps that hasSubmaps reports as having at most one submap.
   */
  public   String[][] sceneDescs;

  // サブマップ関連
  public   int[] submapCounts;
  public   String[][] submapNames;
  public   int[][][] submapTravelTimes;
  /**
   * Indexed [map][submap][period]; getSceneLines reads it for maps with more than one submap.
   */
  public   String[][][] sceneTexts;

  /**
   * Two title lines per day, indexed directly by day through getDayTitles.
   */
  private  String[][] dreamTitles;

  /**
   * Every value set here is a constant, so each new instance starts on day 1 at 07:00 on map 3,
   * submap 2, with all characters locked.
   */
  public GameState() {
    charaNames     = new String [14];
    eventFlags     = new int[14][21];
    affinities     = new int[14];
    unlockedFlags  = new int[14];

    // キャラの名前
    charaNames[1] = "赫拉";
    charaNames[2] = "罗那拉";
    charaNames[3] = "欧蒂齐";
    charaNames[4] = "凯特尼";
    charaNames[5] = "莎莎";
    charaNames[6] = "亚瑟斯";

    // とりあえずすべて未解放に設定
    for (int i = 1; i <= 13; i++) {
      affinities[i] = 0;     // 信頼度
      unlockedFlags[i] = 0;  // 解放状態
      for (int j = 1; j <= 20; j++) {
        eventFlags[i][j] = 0;
      }
    }

    // マップの名前
    mapNames      = new String[mapCount + 1];

    // マップ移動時間
    travelTimes   = new int[mapCount + 1][mapCount + 1];

    // 各マップの時間内の描写文
    sceneDescs    = new String[mapCount + 1][5];

    // サブマップの数
    submapCounts  = new int[mapCount + 1];

    // サブマップの名前[mapIndex][subIndex]
    submapNames   = new String[mapCount + 1][];

    // サブマップ間の移動時間[mapIndex][fromSub][toSub]
    submapTravelTimes = new int[mapCount + 1][][];

    // サブマップの時間内の描写文[mapIndex][subIndex][timeIndex]
    sceneTexts    = new String[mapCount + 1][][];

    // 各マップの名前
    mapNames[1] = "精灵皇宫";
    mapNames[2] = "贸易公司";
    mapNames[3] = "亚瑟斯家";
    mapNames[4] = "市中心";
    
 
    // マップ間の移動時間をセット（相互に同じ）
    // 1 → others
    travelTimes[1][1] = 0;
    travelTimes[1][2] = 45;
    travelTimes[1][3] = 45;   
    travelTimes[1][4] = 45;   

    // 2 → others
    travelTimes[2][1] = 45;
    travelTimes[2][2] = 0;
    travelTimes[2][3] = 45;
    travelTimes[2][4] = 45;

    // 3 → others
    travelTimes[3][1] = 45;
    travelTimes[3][2] = 45;
    travelTimes[3][3] = 0;
    travelTimes[3][4] = 45;

    // 4 → others
    travelTimes[4][1] = 45;
    travelTimes[4][2] = 45;
    travelTimes[4][3] = 45;
    travelTimes[4][4] = 0;

    // サブマップ数をセット
    submapCounts[1] = 4;
    submapCounts[2] = 3; 
    submapCounts[3] = 3;
    submapCounts[4] = 1;

    // 各マップの時間帯ごとの描写文をここで設定
    sceneDescs[4][1] = "我来到市中心，高楼林立非常繁华，人们来来往往非常忙碌，接下来去哪呢？";
    sceneDescs[4][2] = "中午来到市中心，热闹非凡，很多人们聚集在一起都在做什么呢？";
    sceneDescs[4][3] = "虽然是大白天，可是这里一个人都没有，好像要发生什么不祥的事情一样，还是赶紧离开吧。";
    sceneDescs[4][4] = "人们大概都回家了，市中心安静的可怕，那些大楼后面好像隐隐约约有人影在移动，还是离开的好。";

    // 精灵皇宫
    // サブマップ数分
    submapNames[1] = new String[submapCounts[1] + 1];
    submapTravelTimes[1] = new int[submapCounts[1] + 1][submapCounts[1] + 1];

    submapNames[1][1] = "门口";
    submapNames[1][2] = "花园";
    submapNames[1][3] = "起居室";
    submapNames[1][4] = "宫殿";

    submapTravelTimes[1][1][1] = 0;
    submapTravelTimes[1][1][2] = 20;
    submapTravelTimes[1][1][3] = 20;
    submapTravelTimes[1][1][4] = 20;

    submapTravelTimes[1][2][1] = 20;
    submapTravelTimes[1][2][2] = 0;
    submapTravelTimes[1][2][3] = 15;
    submapTravelTimes[1][2][4] = 15;

    submapTravelTimes[1][3][1] = 20;
    submapTravelTimes[1][3][2] = 15;
    submapTravelTimes[1][3][3] = 0;
    submapTravelTimes[1][3][4] = 15;

    submapTravelTimes[1][4][1] = 20;
    submapTravelTimes[1][4][2] = 15;
    submapTravelTimes[1][4][3] = 15;
    submapTravelTimes[1][4][4] = 0;

    submapNames[2] = new String[submapCounts[2] + 1];
    submapTravelTimes[2] = new int[submapCounts[2] + 1][submapCounts[2] + 1];

    submapNames[2][1] = "大门口";
    submapNames[2][2] = "办公室";
    submapNames[2][3] = "休息室";

    submapTravelTimes[2][1][1] = 0;
    submapTravelTimes[2][1][2] = 30;
    submapTravelTimes[2][1][3] = 30;

    submapTravelTimes[2][2][1] = 30;
    submapTravelTimes[2][2][2] = 0;
    submapTravelTimes[2][2][3] = 30;

    submapTravelTimes[2][3][1] = 30;
    submapTravelTimes[2][3][2] = 30;
    submapTravelTimes[2][3][3] = 0;

    submapNames[3] = new String[submapCounts[3] + 1];
    submapTravelTimes[3] = new int[submapCounts[3] + 1][submapCounts[3] + 1];

    submapNames[3][1] = "门口";
    submapNames[3][2] = "卧室";
    submapNames[3][3] = "饭厅";

    submapTravelTimes[3][1][1] = 0;
    submapTravelTimes[3][1][2] = 60;
    submapTravelTimes[3][1][3] = 60;

    submapTravelTimes[3][2][1] = 60;
    submapTravelTimes[3][2][2] = 0;
    submapTravelTimes[3][2][3] = 60;

    submapTravelTimes[3][3][1] = 60;
    submapTravelTimes[3][3][2] = 60;
    submapTravelTimes[3][3][3] = 0;

    submapNames[4] = new String[submapCounts[4] + 1];
    submapTravelTimes[4] = new int[submapCounts[4] + 1][submapCounts[4] + 1];

    // The single submap of map 4 has an empty name; getLocationName shows mapNames[4] instead
    // because hasSubmaps(4) is false.
    submapNames[4][1] = "";
    submapTravelTimes[4][1][1] = 0;

    sceneTexts[1] = new String[submapCounts[1] + 1][5];
    sceneTexts[1][1][1] = "早上的精灵皇宫门口是那么的迷人，整个皇宫在清晨发着紫色的光韵，真是美丽，现在去哪呢？";
    sceneTexts[1][1][2] = "中午来到精灵皇宫门口，听见里面传来精灵悠扬的歌声，真是在人间难得一闻，现在去哪呢？";
    sceneTexts[1][1][3] = "下午的精灵皇宫门口，这个时候罗那拉他们都在做什么呢，这里一个人都没有，还是去别的地方吧。";
    sceneTexts[1][1][4] = "夜晚的皇宫，越发显得神秘没测，，会不会发生奇特的事情，还是赶紧离开吧。";

    sceneTexts[1][2][1] = "早上的花园，空气真是格外的好，这个淡淡的香气然人精神振奋，现在去哪呢？";
    sceneTexts[1][2][2] = "中午来到花园，有好多精灵的mm在里面玩耍，美女成群，可是好像很怕我的样子，唉，我还是离开吧";
    sceneTexts[1][2][3] = "阳光撒在花园里面，浑身都好舒服，最好有个美女相伴，那就完美了，这里现在偏偏没人。";
    sceneTexts[1][2][4] = "晚上的花园好像比白天恐怖多了，那些奇形怪状的植物好像长了眼睛一样，还是改快离开的好。";

    sceneTexts[1][3][1] = "上午起居室静悄悄的，不知道这三个丫头又上哪疯去了，想到以后要和她们其中的一个在一起，头又开始疼了。";
    sceneTexts[1][3][2] = "肚子好像有点饿了，四处都没有好吃的东西，还是去别的地方转转。";
    sceneTexts[1][3][3] = "本来想去看看三个丫头在干什么，起居室门口站着一个好奇怪的人，怕怕，还是不要去的好，现在去哪呢？";
    sceneTexts[1][3][4] = "大晚上的，三个丫头还没有回来，完全没有公主的规矩，我真是命苦，想起来就想哭。";

    sceneTexts[1][4][1] = "月亮宫殿透着奇特的光芒，非常美丽，昨天晚上不知道是不是有神来过这里。";
    sceneTexts[1][4][2] = "这里一个人都没有，这么美丽的宫殿居然没有人来欣赏，真是可惜，现在去哪呢。";
    sceneTexts[1][4][3] = "下午来到月亮宫殿，这个美丽的建筑真是让我想多看它几眼，人间可是没有这种景色可以欣赏的。";
    sceneTexts[1][4][4] = "月亮宫殿就是在晚上的时候能够收集月亮的光芒造成美妙的景象而著称，现在我完全为它而陶醉了，现在去哪呢。";




    //贸易公司
    sceneTexts[2] = new String[submapCounts[2] + 1][5];
    sceneTexts[2][1][1] = "我来到就职的“哈宜贸易公司”门口，没想到现在公司这么有规模了，看着人们进进出出的忙碌样子就知道了。";
    sceneTexts[2][1][2] = "都中午了，怎么还这么多人提着公文包进进出出的……";
    sceneTexts[2][1][3] = "都中午了，怎么还这么多人提着公文包进进出出的……太阳好毒啊，这会居然还有人汗流浃背地跑进跑出。好热，我还是赶紧闪吧";
    sceneTexts[2][1][4] = "下班了，公司门口终于也静下来了，我是不是也该离开了？";

    sceneTexts[2][2][1] = "公司的人好勤奋啊，大家都在埋头工作……莎莎又不知道去哪了，还是去别的地方逛逛。";
    sceneTexts[2][2][2] = "午休时间了，大家都去吃饭了，一个人都没有，接下来去哪呢。";
    sceneTexts[2][2][3] = "呵，好困啊。下午果然比较容易犯困。耶？丽莎那个讨厌的女人又在偷懒睡觉了。";
    sceneTexts[2][2][4] = "天啊，哈克怎么还没走…… 他简直就是BT工作狂！";

    sceneTexts[2][3][1] = "休息室这会没啥事，偷跑出来抽根烟（可是，我不抽烟的啊……）算了，反正不想看到丽莎那个讨厌的女人。";
    sceneTexts[2][3][2] = "一休说：休息，休息一会~ 可恶啊，丽莎怎么过来了，我还是赶快去吃饭吧。";
    sceneTexts[2][3][3] = "过来休息一会吧，那些文件看的我头都大了。天呐，丽莎又来了，阴魂不散的家伙！";
    sceneTexts[2][3][4] = "哇哈哈，居然看到丽莎也会加班，睡觉流口水。真可惜，没带相机过来……赶紧闪。";

    //亚瑟斯家
    sceneTexts[3] = new String[submapCounts[3] + 1][5];
    sceneTexts[3][1][1] = "早上的家门口静悄悄的，邻居们都还在睡觉吧，一个人都没有，还是去别的地方吧。";
    sceneTexts[3][1][2] = "还记得第一次见到赫拉姐姐就是在这里了，她可真有气质。";
    sceneTexts[3][1][3] = "大白天的，这里却一个人也没有，反正没事干，再逛逛吧。";
    sceneTexts[3][1][4] = "晚上的天空真是美丽，星星闪烁，我的梦中情人是哪颗星了，唉，我真是浪漫！";

    sceneTexts[3][2][1] = "神清气爽的一天开始了，真是佩服自己这么早就起床了，乘时间还早到处溜达溜达去。";
    sceneTexts[3][2][2] = "中午回到卧室，好像也没什么可干的，还是去别的地方吧。";
    sceneTexts[3][2][3] = "时间还在，回到卧室也没什么事情可作，去别的地方看看。";
    sceneTexts[3][2][4] = "我是不是该睡觉了呢，最近好像很容易累啊，果然，都是被她们折腾的，女人就是麻烦……";

    sceneTexts[3][3][1] = "莎莎总是来把这里打扫的干干净净，这两天怎么也不见她踪影，是不是我哪里惹她生气了，接下来去哪呢？";
    sceneTexts[3][3][2] = "肚子好像有点饿了，看着满桌子葬的餐具加上肚子的抗议，不禁让我越发的思念起莎莎来。";
    sceneTexts[3][3][3] = "我来到饭厅，大白天的，反正也不会有人来，我还是去别的地方吧。";
    sceneTexts[3][3][4] = "莎莎今天不知道会不会来给我准备晚餐，真是期待啊，饿得眼睛发绿光了。";

    // Nine rows let day 1 to 8 index the table directly; row 0 is allocated but holds nulls.
    dreamTitles = new String[9][2];
    dreamTitles[1][0] = "梦境之旅";
    dreamTitles[1][1] = "";
    dreamTitles[2][0] = "桃色的开始";
    dreamTitles[2][1] = "";
    dreamTitles[3][0] = "发现秘密的";
    dreamTitles[3][1] = "心情？!";
    dreamTitles[4][0] = "可怕的女人?";
    dreamTitles[4][1] = "爱恨一线间！";
    dreamTitles[5][0] = "约会的开始？";
    dreamTitles[5][1] = "!!!";
    dreamTitles[6][0] = "奇怪的人？";
    dreamTitles[6][1] = "命运的眷顾!";
    dreamTitles[7][0] = "隐隐作痛的";
    dreamTitles[7][1] = "是谁的心?";
    dreamTitles[8][0] = "表白之日！";
    dreamTitles[8][1] = "准备好了吗?";

    return;
  }

  /**
   * Within the current map the cost comes from the submap matrix, from currentSubmap to target;
   * for any other map it is the map-to-map time and target is ignored. Example: at map 1, submap
   * 2, going to submap 3 costs 15 minutes, while going from map 3 to map 1 costs 45.
   */
  public final int getMoveTime(int map, int target) {
    if (currentMap == map) {
      return submapTravelTimes[currentMap][currentSubmap][ target];
    } else {
      return travelTimes[currentMap][map];
    }
  }

  /**
   * Previews the clock after adding time minutes without changing any state. Example: at 10:50
   * with 25, the minutes become 75, one hour carries, and the result is 11:15. Hours past 23 lose
   * 24 once, so 23:30 plus 45 shows 00:15.
   */
  public final String getTimeAfter(int time) {
    int tmpMinute = minute;
    int tmpHour = hour;

    tmpMinute += time;
    if (tmpMinute >= 60) {
      int h = tmpMinute / 60;
      tmpHour += h;
      tmpMinute -= 60 * h;
    }
    if (tmpHour > 23) {
      return MGW.formatNumber(tmpHour - 24, 2) + ":" + MGW.formatNumber(tmpMinute, 2);
    } else {
      return MGW.formatNumber(tmpHour, 2) + ":" + MGW.formatNumber(tmpMinute, 2);
    }
  }
  /**
   * True from 20:00 on, including unwrapped hours of 24 and above.
   */
  public final boolean isEvening() {
    return (hour >= 20);
  }
  /**
   * Only upper bounds are checked, so submap 0 passes; moveTo then turns submap 0 into submap 1 on
   * maps that have several submaps.
   */
  public final boolean hasSubmap(int map, int sub) {
    return (map <= mapCount) && (sub <= submapCounts[map]);
  }
  /**
   * Returns 2 at 90 or more, 1 from 80 to 89, and -1 below 80 or for an index above charaCount.
   * Example: 85 gives 1.
   */
  public final int getAffinityLevel(int charaIndex) {
    if (charaIndex <= charaCount) 
      return (affinities[charaIndex] >= 90 ? 2 : affinities[charaIndex] >= 80 ? 1 : -1);
    else
      return -1;
  }
  /**
   * A flag reads 1 once unlockEvent has set it.
   */
  public final boolean hasEvent(int charaIndex, int eventIndex) {
    return (eventFlags[charaIndex][eventIndex] == 1);
  }
  /**
   * Requests mode C with the character, event and size ids. A CountdownTask runs every 1000 ms
   * from the start until MGW.downloadBytes returns. Returns null when size is 0, when both ids are
   * below 1, when no bytes come back, or when decoding fails.
   */
  public final Image loadCharaImage(int charaIndex, int eventIndex, int size) {
    // Size 0 never downloads.
    if (size == 0) {
      return null;
    }
    // A request is refused only when both ids are below 1; one id of 1 or more is enough.
    if (charaIndex < 1 && eventIndex < 1) {
      return null;
    }

    String urlPath = "/rlove/appif/getimage.php?mode=C&id=" + Integer.toString(charaIndex) + "&subid=" + Integer.toString(eventIndex) + "&size=" + Integer.toString(size);
    String urlString = MGW.buildUrl(urlPath);
    System.out.println("getCharaImage url = " + urlString);
    Timer timer = new Timer();
    timer.schedule(new CountdownTask(), 0, 1000);
    byte[] bytes = MGW.downloadBytes(urlString);
    // Cancelling ends the repeating task, which would otherwise keep firing after the download.
    timer.cancel();
    if (bytes != null && bytes.length > 0) {
      try {
        return Image.createImage(bytes, 0, bytes.length);
      } catch (Exception e) {
        return null;
      }
    } else {
      return null;
    }
  }

  /**
   * Swaps indices 1 and 6, leaves the others unchanged, then loads at MGW.getFigureSize().
   * Example: 6 requests the image with id 1.
   */
  public final Image loadPartnerImage(int charaIndex, int eventIndex) {
    if (charaIndex == 1) {
      charaIndex = 6;
    } else {
      if (charaIndex == 6) {
        charaIndex = 1;
      }
    }
    return loadCharaImage(charaIndex, eventIndex, MGW.getFigureSize());
  }
  /**
   * Indices 13 and above give an empty string; names are set only for 1 to 6, so indices 7 to 12
   * return null.
   */
  public final String getCharaName(int charaIndex) {
    if (charaIndex < 13) {
      return charaNames[charaIndex];
    } else {
      return "";
    }
  }
  /**
   * Uses the same timed download pattern with mode R and a scrollid, but returns the raw bytes
   * undecoded, or null when none come back.
   */
  public final byte[] loadScrollImage(int charaIndex, int eventIndex, int imageIndex) {
    String urlPath = "/rlove/appif/getimage.php?mode=R&id=" + Integer.toString(charaIndex) + "&subid=" + Integer.toString(eventIndex) + "&scrollid=" + Integer.toString(imageIndex);
    String urlString = MGW.buildUrl(urlPath);
    System.out.println("getCharaScrollImage url = " + urlString);
    Timer timer = new Timer();
    timer.schedule(new CountdownTask(), 0, 1000);
    byte[] bytes = MGW.downloadBytes(urlString);
    timer.cancel();
    return (bytes != null && bytes.length > 0) ? bytes : null;

  }
  /**
   * For character 1, a bundled PNG named from the event index is tried first (event 3 gives
   * /01-3.png). If loading it throws, the method falls through to the mode S download.
   */
  public final Image loadSpecialImage(int charaIndex, int eventIndex) {
    if (charaIndex == 1) {
      try {
        System.out.println(eventIndex);
        return Image.createImage("/01-" + eventIndex + ".png");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    String urlPath = "/rlove/appif/getimage.php?mode=S&id=" + Integer.toString(charaIndex) + "&subid=" + Integer.toString(eventIndex);
    String urlString = MGW.buildUrl(urlPath);
    System.out.println("getCharaSpecialImage url = " + urlString);
    Timer timer = new Timer();
    timer.schedule(new CountdownTask(), 0, 1000);
    byte[] bytes = MGW.downloadBytes(urlString);
    timer.cancel();
    if (bytes != null && bytes.length > 0) {
      try {
        return Image.createImage(bytes, 0, bytes.length);
      } catch (Exception e) {
        return null;
      }
    } else {
      return null;
    }

  }

  /**
   * Returns 0 for indices above charaCount.
   */
  public final int getAffinity(int charaIndex) {

    return (charaIndex <= charaCount) ? affinities[charaIndex] : 0;
  }
  public final boolean isUnlocked(int charaIndex) {
    return unlockedFlags[charaIndex] == 1;
  }
  /**
   * Returns the stored row itself rather than a copy; day must stay within 0 to 8 to index the
   * table.
   */
  public final String[] getDayTitles() {
    return dreamTitles[day];

  }

  /**
   * Only a count above one counts, so map 4 with its single submap does not.
   */
  public final boolean hasSubmaps(int map) {
    return submapCounts[map] > 1;
  }
  public final boolean hasCurrentSubmaps() {
    return hasSubmaps(currentMap);
  }

  public final int getCurrentMap() {

    return currentMap;
  }
  /**
   * The id joins currentMap and currentSubmap - 1 as text (map 1, submap 3 gives 12), and subid is
   * the time period of MGW.gameData.hour. For map 3, submap 2 in period 1, the bundled /31-1.png
   * is tried first, and the download is used if that throws. No countdown timer runs here.
   */
  public final Image loadMapImage() {
    String urlString = MGW.buildUrl("/rlove/appif/getimage.php?mode=M&id=" + currentMap + "" + Integer.toString(currentSubmap - 1) + "&subid=" + Integer.toString(getTimePeriod(MGW.gameData.hour)));
    System.out.println("getMapImage url = " + urlString);

    if (currentMap == 3 && currentSubmap == 2 && getTimePeriod(MGW.gameData.hour) == 1) {
      try {
        System.out.println("/" + currentMap + "" + (currentSubmap - 1) + "-" + getTimePeriod(MGW.gameData.hour) + ".png");
        return Image.createImage("/" + currentMap + "" + (currentSubmap - 1) + "-" + getTimePeriod(MGW.gameData.hour) + ".png");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    byte[] bytes = MGW.downloadBytes(urlString);
    if (bytes != null && bytes.length > 0) {
      try {
        return Image.createImage(bytes, 0, bytes.length);
      } catch (Exception e) {
        return null;
      }
    } else {
      return null;
    }
  }
  /**
   * Maps with several submaps show the submap name; single-submap maps show the map name.
   */
  public final String getLocationName() {
    return hasCurrentSubmaps() ? submapNames[currentMap][currentSubmap] : mapNames[currentMap];
  }
  /**
   * Picks the text for the current place and period, then splits it on ';'. l starts at 1 and
   * gains one per semicolon, so "a;b" yields two parts. Each pass takes from k up to the next ';'
   * (or to the end for the last part) and moves k past it. Texts without ';' come back as a single
   * line.
   */
  public final String[] getSceneLines() {
    int i = 0;
    int j = 0;
    int k = 0;
    int l = 1;
    String str = hasCurrentSubmaps() ? sceneTexts[currentMap][currentSubmap][getTimePeriod(MGW.gameData.hour)] : sceneDescs[currentMap][getTimePeriod(MGW.gameData.hour)];
    for (i = 0; i < str.length(); i++) {

      if (str.charAt(i) == ';') {
        l++;
      }
    }
    String[] ret = new String[l];
    for (i = 0; i < l; i++) {
      j = str.indexOf(";", k);
      j = i + 1 < l ? str.indexOf(";", k) : str.length();
      ret[i] = str.substring(k, j);
      k = j + 1;
    }

    return ret;
  }
  /**
   * Period 1 runs up to hour 11, 2 covers 12 to 15, 3 covers 16 to 17, and 4 covers 18 on,
   * including hours past 23. Example: hour 14 gives 2.
   */
  public final int getTimePeriod(int hourValue) {
    return (hourValue <= noonHour) ? 1 : (hourValue <= 15) ? 2 : (hourValue <= 17) ? 3 : 4;
  }
  /**
   * Returns 3 at submap 1 or below on a map with several submaps, 2 at other submaps of such a
   * map, and 1 on single-submap maps.
   */
  public final int getStoryStage() {
    return (hasCurrentSubmaps() && currentSubmap <= 1) ? 3 : hasCurrentSubmaps() ? 2 : 1;
  }
  /**
   * Day 1 gives 7 and day 8 gives 0.
   */
  public final int getDaysLeft() {
    return 8 - day;
  }
  public final int getCurrentSubmap() {
    System.out.println("map_submap_now = " + currentSubmap);
    return currentSubmap;
  }

  /**
   * True from day 8 at 07:00; since nextDay resets the hour to 7, this holds as soon as day 8
   * begins.
   */
  public final boolean isEndingTime() {
    return (8 <= day && 7 <= hour);
  }

  /**
   * Hours from 24 to 47 display wrapped (25:15 shows 01:15), while the stored hour stays
   * unchanged.
   */
  public final String getTimeText() {
    if (hour > 23) {
      return MGW.formatNumber(hour - 24, 2) + ":" + MGW.formatNumber(minute, 2);
    } else {
      return MGW.formatNumber(hour, 2) + ":" + MGW.formatNumber(minute, 2);
    }
  }
  /**
   * Uses two-hour slots: up to hour 9 gives 1, 10 to 11 gives 2, and so on up to 18 to 19, which
   * gives 6; hour 20 and above gives 7. Example: 13 gives 3.
   */
  public final int getHourSlot(int hourValue) {
    return (hourValue <= 9) ? 1 : (hourValue <= 11) ? 2 : (hourValue <= 13) ? 3 : (hourValue <= 15) ? 4 : (hourValue <= 17) ? 5 : (hourValue <= 19) ? 6 : 7;
  }
  public final int getCurrentHourSlot() {
    return getHourSlot(hour);
  }
  /**
   * The record holds, for each of 13 characters, 3 affinity digits, 1 unlock digit and 20 event
   * digits (24 characters each, 312 in all), then ',', 4 map and submap digits, '.', and 6 day,
   * hour and minute digits. Any parse or index failure goes to MGW.showErrorScene, and values
   * already assigned stay changed.
   */
  public final void loadState() {
    try {
      String data = new String(MGW.readRecord("name"));
      String eventPart = data.substring(0, data.indexOf(","));
      // Takes the text between the first ',' and the first '.'.
      String mapPart = data.substring(data.indexOf(",") + 1, data.indexOf("."));
      String timePart = data.substring(data.indexOf(".") + 1);
      int pos = 0;
      for (int i = 1; i <= 13; i++) {

        affinities[i] = Integer.parseInt(eventPart.substring(pos, pos + 3));
        pos += 3;
        unlockedFlags[i] = Integer.parseInt(eventPart.substring(pos, pos + 1));
        pos += 1;
        for (int j = 1; j <= 20; j++) {
          eventFlags[i][j] = Integer.parseInt(eventPart.substring(pos, pos + 1));
          pos += 1;
        }
      }
      // Position and clock are applied only when their parts have exactly the expected length;
      // otherwise the current values are kept.
      if (mapPart.length() == 4) {
        currentMap = Integer.parseInt(mapPart.substring(0, 2));
        currentSubmap = Integer.parseInt(mapPart.substring(2, 4));
      }
      if (timePart.length() == 6) {
        day = Integer.parseInt(timePart.substring(0, 2));
        hour = Integer.parseInt(timePart.substring(2, 4));
        minute = Integer.parseInt(timePart.substring(4, 6));
      }
    } catch (Exception e) {
      MGW.showErrorScene();
    }

  }
  public final boolean isPastMidnight() {
    return hour >= 24;
  }

  /**
   * Writes the layout that loadState reads. loadState uses fixed offsets, so each MGW.formatNumber
   * call must produce exactly the width it is given. Example: affinity 85, unlocked, with no
   * events, must come out as 0851 followed by twenty 0 digits.
   */
  public final void saveState() {
    try {
      String data = "";
      for (int i = 1; i <= 13; i++) {
        data = data + MGW.formatNumber(affinities[i], 3);
        data = data + MGW.formatNumber(unlockedFlags[i], 1);
        for (int j = 1; j <= 20; j++) {
          // Each flag takes one character only while it stays a single digit.
          data = data + Integer.toString(eventFlags[i][j]);
        }
      }
      data = data + ",";
      data = data + MGW.formatNumber(currentMap, 2) + MGW.formatNumber(currentSubmap, 2);
      data = data + ".";
      data = data + MGW.formatNumber(day, 2);
      data = data + MGW.formatNumber(hour, 2) + MGW.formatNumber(minute, 2);
      MGW.saveStringRecord("name", data);
    } catch (Exception e) {
      MGW.showErrorScene();
    }
  }

  /**
   * Unlocking any event also marks its character as unlocked.
   */
  public final void unlockEvent(int charaIndex, int eventIndex) {
    eventFlags[charaIndex][eventIndex] = 1;
    unlockChara(charaIndex);
  }
  /**
   * Mode 0 adds, mode 1 subtracts and any other mode sets the value. The change is skipped when
   * amount is outside 0 to 100 or the index is above charaCount. The clamp to 0 to 100 runs either
   * way. Example: 95 with mode 0 and amount 10 gives 105, which is clamped to 100.
   */
  public final void changeAffinity(int charaIndex, int amount, int mode) {
    if ((amount >= 0 && amount <= 100) && charaIndex <= charaCount) {
      if (mode == 0) {
        affinities[charaIndex] += amount;
      } else {
        if (mode == 1) {
          affinities[charaIndex] -= amount;
        } else {
          affinities[charaIndex] = amount;
        }
      }
    }

    if (affinities[charaIndex] < 0) {
      affinities[charaIndex] = 0;
    }

    if (affinities[charaIndex] > 100) {
      affinities[charaIndex] = 100;
    }
  }
  public final void unlockChara(int charaIndex) {
    unlockedFlags[charaIndex] = 1;
  }
  /**
   * Starts the next day at 07:00; the day is not capped here.
   */
  public final void nextDay() {
    day++;
    hour = 7;
    minute = 0;
  }
  /**
   * Example: 7:45 becomes 8:00.
   */
  public final void addFifteenMinutes() {
    minute += 15;
    if (minute >= 60) {
      int h = minute / 60;
      hour += h;
      minute -= 60 * h;
    }
  }
  /**
   * The cost is read before currentMap changes, because getMoveTime compares the target against
   * the old position. If hasSubmap rejects the target, the method returns 0 and the position is
   * unchanged. The clock is not advanced here. Example: from map 3 to map 1 with targetSub 0, it
   * returns 45 and places the player at submap 1.
   */
  public final int moveTo(int map, int targetSub) {
    if (hasSubmap(map, targetSub)) {
      int time = getMoveTime(map, targetSub);
      currentMap = map;
      if (hasSubmaps(map) && targetSub == 0) {
        currentSubmap = 1;
      } else {
        currentSubmap = targetSub;
      }
      return time;
    } else {
      return 0;

    }
  }
  /**
   * Carries every whole hour. Example: at minute 50, adding 130 gives 180 minutes, so the hour
   * goes up by 3 and minute becomes 0.
   */
  public final void addMinutes(int time) {
    minute += time;
    if (minute >= 60) {
      int h = minute / 60;
      hour += h;
      minute -= 60 * h;
    }
  }
}
