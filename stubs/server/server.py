#!/usr/bin/env python3
# Stand-in for the fleet's backend server: answers the paths of the app's *ApiService files from a
# small in-memory fleet seeded from fleet.json. Start: python3 stubs/server/server.py [--port N]
# (--port 0 picks a free port); the first stdout line is "listening on 127.0.0.1:PORT".
import argparse
import json
import math
import os
import threading
import time
import traceback
import uuid
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

# Codes of bean/base/BaseBean as api/exception/ErrorStatus and the screens read them.
OK, FAIL, SERVER_ERROR = 200, 1001, 1003
TOKEN_EXPIRED, CITY_EMPTY = 1000, 1065
OFFLINE_COMMAND, NOT_IN_PARKING, OFFLINE_FINISH = 1005, 1029, 1040
RESCUE_ENDED, UP_DOWN, DOWN_REASON, RESERVE_CANCEL = 1060, 1071, 1080, 1000043

STATES = {"10401": "购置中", "10402": "接车中", "10403": "整备中", "20101": "待租", "20201": "已预定",
          "20301": "服务中-未取车", "20302": "服务中-已取车", "20401": "下架-运维中", "20402": "下架-维修中",
          "20403": "下架-事故出险", "20404": "下架-物料缺失", "20501": "下架-低续航", "20405": "下架-车机离线",
          "20406": "下架-其他原因", "20491": "下架-整备中", "20492": "下架-停止运营", "20407": "下架-充电中",
          "30401": "停止运营"}
TASK_NAMES = {"01-02": "送充电", "01-03": "取充电", "01-01": "加油", "02-02": "Fun调度", "02-01": "指定调度",
              "02-04": "预约提醒", "02-03": "超停调度", "02-05": "分时段调度", "02-06": "预约调度",
              "02-07": "跨网格调度", "02-08": "无订单调度", "02-01-01": "跨城调度", "02-09": "活动预约",
              "03-01": "清洁", "03-02": "送洗", "03-03": "取洗", "04-01": "电瓶补电", "05": "救援",
              "06-01": "巡检", "06-02": "巡检-异常下架", "06-03": "巡检-多次取消订单"}
# Tasks that no endpoint of their own finishes: they count as done when the work ends.
DONE_AT_FINISH = ("02-", "04-")
COMMANDS = ("findCar", "openDoor", "closeDoor", "powerOff", "powerOn", "forceOpenDoor", "forceCloseDoor",
            "openDoorAndPowerOn", "closeDoorAndPowerOff", "termiEdit", "idCardEdit")
KIND_NAMES = {0: "实体网点", 1: "虚拟网点"}
SERVING = ("20301", "20302")
# A task of a work record: done or not (WorkRecordAdapter's "07"/"09").
FINISHED, UNFINISHED = "07", "09"
COUNTDOWN_S = 1800
PAGE = 20


class ApiError(Exception):
    def __init__(self, message, code=FAIL):
        super().__init__(message)
        self.code = code


def now_ms():
    return int(time.time() * 1000)


def fmt(ms, pattern="%Y-%m-%d %H:%M"):
    return time.strftime(pattern, time.localtime(ms / 1000))


def meters(lat1, lon1, lat2, lon2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lon2 - lon1) / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(a))


def page(items, num, size=PAGE):
    num, size = max(int(num or 1), 1), max(int(size or PAGE), 1)
    return {"lastPage": num * size >= len(items), "list": items[(num - 1) * size:num * size],
            "pageNum": num, "pageSize": size, "total": len(items), "pages": max(math.ceil(len(items) / size), 1)}


def truthy(v):
    return str(v).lower() in ("true", "1")


def city_of(pk):
    return F.grids[pk["gridId"]]["cityCode"]


class Fleet:
    """The in-memory fleet; every handler runs under its lock."""

    def __init__(self, seed):
        t = now_ms()
        self.lock = threading.RLock()
        self.seq = 0
        self.files = {}
        self.tokens = {}
        self.sms = {}
        for k in ("bleKey", "config", "noOrderRule", "cities", "oilNos", "materials", "downReasons",
                  "reportTaskTypes", "chargeCompanies"):
            setattr(self, k, seed[k])
        self.grids = {g["gridId"]: g for g in seed["grids"]}
        self.users = {u["userId"]: dict(u, onWorkTime=t - 7200000 if u["onDuty"] else 0, collected=set(),
                                        points=[], records=[]) for u in seed["users"]}
        self.parkings = {p["parkingId"]: dict(p, bonusEnd=t + p.pop("bonusInMinutes", 0) * 60000) for p in seed["parkings"]}
        self.cars = {}
        for c in seed["cars"]:
            pk = self.parkings[c["parkingId"]]
            c.setdefault("lat", pk["lat"])
            c.setdefault("lon", pk["lon"])
            c.setdefault("stopReason", None)
            maintained = c["stats"].pop("maintainDaysAgo", None)
            c.update(work=None, door="closed", powerOn=False, notes=[], logs={"return": [], "state": [], "command": []},
                     materialState={m["materielType"]: 0 for m in self.materials}, charge=None,
                     lastClean=t - 86400000 * 3, insuranceWorkNos=set(), refuels=[],
                     lastMaintain=t - maintained * 86400000 if maintained else None,
                     reportedAt=t - c.pop("offlineMinutes", 0) * 60000)
            c["tasks"] = [dict(x, status=0, finishFlag=0, createTime=t - x.pop("hoursAgo", c["parkedHours"]) * 3600000,
                               due=t + x.pop("dueInMinutes") * 60000 if "dueInMinutes" in x else None) for x in c["tasks"]]
            self.cars[c["carId"]] = c
        self.rescues = {}
        for x in seed["rescues"]:
            x = dict(x, createTime=t - x.pop("minutesAgo") * 60000, userId=None, photos=[], taskType="05")
            x["msgs"] = [dict(m, sendTime=t - m.pop("minutesAgo") * 60000) for m in x["msgs"]]
            self.rescues[x["taskNo"]] = x
            self.cars[x["carId"]]["rescueTaskNo"] = x["taskNo"]
        self.orders = {o["parkingOrderNo"]: dict(o, arriveEndTime=t + o.pop("arriveInMinutes") * 60000,
                                                 unlockTime=t + o.pop("unlockInMinutes") * 60000, userId=None, carId=None)
                       for o in seed["orders"]}
        self.gridTasks = {g["gridTaskNo"]: dict(g, endTime=t + g.pop("endInMinutes") * 60000, userId=None, carId=None)
                          for g in seed["gridTasks"]}
        self.stations = {s["stationId"]: s for s in seed["chargeStations"]}
        self.connectors = {n["connectorId"]: dict(n, stationId=s["stationId"], operatorId=s["operatorId"], carId=None, lock=0)
                           for s in seed["chargeStations"] for n in s["connectors"]}
        self.gas = {g["gasId"]: g for g in seed["gasStations"]}
        self.pointRules = seed["pointRules"]
        for h in seed["history"]:
            u, at = self.users[h["userId"]], t - h["daysAgo"] * 86400000
            self.record(u, self.cars[h["carId"]], h["fromParkingId"], h["toParkingId"], h["tasks"], at)
            for x in h["tasks"]:
                if x["finished"]:
                    self.point(u, x["score"], x["childTaskType"], self.cars[h["carId"]], "完成工单", at)
            if h.get("minusPoint"):
                self.point(u, -h["minusPoint"], h["tasks"][0]["childTaskType"], self.cars[h["carId"]], h["reason"], at)
        for n in seed["notes"]:
            self.note(self.cars[n["carId"]], self.users[n["userId"]], n["notes"], t - n["daysAgo"] * 86400000)
        self.checkMsgs = [dict(m, sendTime=t - m.pop("minutesAgo") * 60000) for m in seed["checkMsgs"]]

    def next(self, prefix):
        self.seq += 1
        return "%s%d%04d" % (prefix, int(time.time()) % 100000, self.seq)

    def record(self, u, car, frm, to, tasks, at):
        u["records"].insert(0, {"plateNum": car["plateNum"], "carTypeName": car["carTypeName"], "at": at,
                                "finishTime": fmt(at), "fromParkingName": self.parkings[frm]["parkingName"],
                                "toParkingName": self.parkings[to]["parkingName"],
                                "list": [{"childTaskType": x["childTaskType"], "taskStatus": FINISHED if x["finished"] else UNFINISHED,
                                          "score": x["score"]} for x in tasks]})

    def point(self, u, pts, ctype, car, reason, at=None):
        at = at or now_ms()
        u["points"].insert(0, {"point": abs(pts), "operateType": 1 if pts >= 0 else 2, "at": at,
                               "createTimeDesc": fmt(at), "childType": ctype, "childTypeDesc": TASK_NAMES.get(ctype, ""),
                               "type": 1, "plateNum": car["plateNum"], "carTypeDesc": car["carTypeName"], "reason": reason})

    def note(self, car, u, text, at=None):
        at = at or now_ms()
        car["notes"].insert(0, {"id": len(car["notes"]) + 1, "carId": car["carId"], "plateNum": car["plateNum"],
                                "notes": text, "createUser": u["userId"], "createUserName": u["userName"],
                                "createTime": fmt(at, "%Y-%m-%d %H:%M:%S"), "createTimeDesc": fmt(at)})

    def log(self, car, kind, u, **kw):
        logs = car["logs"][kind]
        at = max(now_ms(), logs[0]["handleTime"] + 1 if logs else 0)  # distinct, so a time cursor pages exactly
        logs.insert(0, dict({"handleUserName": u["userName"], "userName": u["userName"], "handleTime": at,
                             "handleTimeDesc": fmt(at), "createTime": fmt(at), "startTimeDesc": fmt(at),
                             "createUser": u["userName"], "result": True}, **kw))


F = None
ROUTES = {}


def route(method, *paths):
    def deco(fn):
        for p in paths:
            ROUTES[p] = (method, fn)
        return fn
    return deco


class Req:
    def __init__(self, params, files, host, user):
        self.p, self.files, self.host, self.user = params, files, host, user
        city = next((c for c in F.cities if c["cityCode"] == params.get("cityCode")), F.cities[0])
        try:
            self.lat, self.lon = float(params["lat"]), float(params["lon"])
        except (KeyError, ValueError):
            self.lat, self.lon = city["lat"], city["lon"]
        self.city = city

    def get(self, name, default=None):
        v = self.p.get(name)
        return default if v is None or v == "" else v

    def need(self, name):
        v = self.get(name)
        if v is None:
            raise ApiError("缺少参数" + name)
        return v

    def car(self, name="carId"):
        return look(F.cars, self.need(name), "车辆")

    def parking(self, name="parkingId"):
        return look(F.parkings, self.need(name), "停车点")

    def dist(self, o):
        return round(meters(self.lat, self.lon, o["lat"], o["lon"]))

    def save(self, name):
        data, fname = self.files[name]
        key = "%s_%s" % (uuid.uuid4().hex[:12], os.path.basename(fname or name + ".jpg"))
        F.files[key] = data
        return "http://%s/files/%s" % (self.host, key)


def look(table, key, what):
    if key not in table:
        raise ApiError("%s不存在：%s" % (what, key))
    return table[key]


# ---------------------------------------------------------------- shared views

def state_names(code):
    main, _, sub = STATES.get(code, "").partition("-")
    return main, sub or main


def task_desc(t):
    return {"childTaskType": t["childTaskType"], "childTaskTypeName": TASK_NAMES.get(t["childTaskType"], ""),
            "score": str(t["score"]), "taskType": t["childTaskType"]}


def open_tasks(c):
    return [t for t in c["tasks"] if t["status"] != 2]


def show_type(c):
    if c["state"] in SERVING:
        return 1
    if c["work"]:
        return 2
    return 3 if open_tasks(c) else 4


def level(c):
    """The fuel or charge the app shows: a charge in %, fuel in litres."""
    return c["power"] if c["energy"] == 1 else c["power"] * c["tank"] // 100


def power_name(c):
    return "%d%%" % c["power"] if c["energy"] == 1 else "%d升" % level(c)


def reported(c):
    """When the car's box last reported: it reports as it goes while online."""
    return now_ms() if c["online"] else c["reportedAt"]


def charge_time(c):
    """The deadline of the car's charge task, as CarListAdapter splits it at the comma."""
    t = next((t for t in open_tasks(c) if t["childTaskType"] in ("01-02", "01-03") and t.get("due")), None)
    return "充电截止,%s" % fmt(t["due"], "%m-%d %H:%M") if t else None


def car_view(c, r):
    """Every car bean of the app reads its fields from this one shape."""
    pk, w = F.parkings[c["parkingId"]], c["work"]
    worker = F.users[w["userId"]] if w else None
    main, sub = state_names(c["state"])
    dist, tasks = r.dist(c), [task_desc(t) for t in open_tasks(c)]
    idle = idle_parkings(pk)
    return {"carId": c["carId"], "plateNum": c["plateNum"], "carTypeName": c["carTypeName"], "energy": c["energy"],
            "power": level(c), "powerName": power_name(c), "powerNameDesc": power_name(c), "remainMileage": c["remainMileage"],
            "voltage": c["voltage"], "voltageDesc": "%.1fV" % c["voltage"], "state": c["state"], "stateName": main,
            "substate": c["state"], "substateName": sub, "stateDesc": STATES.get(c["state"], ""),
            "carStatusDesc": STATES.get(c["state"], ""), "onlineStatus": "1" if c["online"] else "0",
            "onLineName": "在线" if c["online"] else "离线", "parkingId": pk["parkingId"], "parkingName": pk["parkingName"],
            "lat": c["lat"], "lon": c["lon"], "eLat": c["lat"], "eLon": c["lon"], "distance": dist, "carDistance": dist,
            "distanceShow": "%dm" % dist if dist < 1000 else "%.1fkm" % (dist / 1000), "showType": show_type(c),
            "workUserName": worker["userName"] if worker else None, "workUserPhone": worker["sim"] if worker else "",
            "chargeTaskTime": charge_time(c), "finishTaskTip": "完成全部工单可得%.1f分" % sum(t["score"] for t in open_tasks(c)) if tasks else None,
            "taskSimpleInfoList": tasks, "listTaskInfoDesc": tasks, "listTaskType": tasks,
            "trafficRestriction": c["restriction"], "restrictionResponse": c["restriction"],
            "parkingTime": c["parkedHours"], "parkingTimeDesc": "%d小时" % c["parkedHours"], "stopReason": c["stopReason"],
            "display": c["state"] not in SERVING and not (w and w["userId"] != r.user["userId"]),
            "toParkingIDs": ",".join(x["parkingId"] for x in idle), "toParkingTime": min((x["bonusEnd"] for x in idle), default=None),
            "carState": STATES.get(c["state"], ""), "listParkings": assign_list(c)}


def assign_list(c):
    """The outlets an assigned transfer (02-01) of the car may end at, the one chosen at the grab checked."""
    t = next((t for t in open_tasks(c) if t["childTaskType"] == "02-01"), None)
    return [{"parkingId": p, "parkingName": F.parkings[p]["parkingName"], "checked": p == t.get("toParkingId")}
            for p in t["toParkingIds"]] if t else None


def polygon(pk):
    """The outlet's fence, a circle of its radius; the points trace it for the screens that draw a polygon."""
    lat, lon = pk["radius"] / 111320, pk["radius"] / (111320 * math.cos(math.radians(pk["lat"])))
    points = [{"lat": pk["lat"] + lat * math.cos(i * math.pi / 6), "lon": pk["lon"] + lon * math.sin(i * math.pi / 6)}
              for i in range(12)]
    return {"radius": float(pk["radius"]), "points": points, "outPoints": points}


def parking_view(pk, r, task_types=None):
    """Every parking bean of the app reads its fields from this one shape."""
    cars = [c for c in F.cars.values() if c["parkingId"] == pk["parkingId"] and c["state"] not in SERVING]
    tasks = [t for c in cars for t in open_tasks(c) if not task_types or t["childTaskType"] in task_types]
    count = lambda *types: sum(1 for t in tasks if t["childTaskType"].startswith(types))
    dist, used = r.dist(pk), len(cars)
    bonus = pk["parkingSupplyType"] == 1
    v = {"parkingId": pk["parkingId"], "parkingName": pk["parkingName"], "parkingAddress": pk["address"],
         "lat": pk["lat"], "lon": pk["lon"], "entranceLatitude": pk["lat"], "entranceLongitude": pk["lon"],
         "parkPlaceCount": pk["parkPlaceCount"], "useParkPlaceCount": used, "superStopTop": pk["superStopTop"],
         "userSuperStopTop": max(used - pk["parkPlaceCount"], 0), "useSuperStopTop": max(used - pk["parkPlaceCount"], 0),
         "carCount": used, "parkingKind": pk["parkingKind"], "parkingKindName": KIND_NAMES[pk["parkingKind"]],
         "parkingTag": pk["parkingTag"], "parkingTagDesc": KIND_NAMES[pk["parkingKind"]],
         "parkingUseType": int(pk["parkingTag"]) if pk["parkingTag"] else None, "distance": dist,
         "distanceDesc": "%dm" % dist if dist < 1000 else "%.1fkm" % (dist / 1000), "personToParkingDistance": dist,
         "taskNum": len(tasks), "hasTaskCarCount": len({id(c) for c in cars for t in open_tasks(c)
                                                         if not task_types or t["childTaskType"] in task_types}),
         "hintNum": not used, "showWorkNum": True, "collected": pk["parkingId"] in r.user["collected"],
         "parkingSupplyType": pk["parkingSupplyType"], "bonusCarNum": max(pk["expectCars"] - used, 0) if bonus else 0,
         "bonusScore": pk["bonusScore"] if bonus else 0, "bonusEndTime": pk["bonusEnd"] if bonus else None,
         "score": float(pk["bonusScore"]) if bonus else 0.0,
         "carScheduleNum": pk["expectCars"] - used, "realScheduleNum": used, "expectScheduleNum": pk["expectCars"],
         "colorType": 1 if used < pk["expectCars"] else 3 if used > pk["expectCars"] else 2,
         "hasOilTask": count("01-01") > 0, "hasChargeTask": count("01-02", "01-03") > 0,
         "hasTagCheckTask": count("06-") > 0, "checkParking": count("06-") > 0,
         "batteryChargeTaskCount": count("04-"), "oilTaskCount": count("01-01"), "sendChargeTaskCount": count("01-02"),
         "pickChargeTaskCount": count("01-03"), "cleanTaskCount": count("03-"), "overDispatchCount": count("02-03"),
         "appointDispatchCount": count("02-01"), "funDispatchCount": count("02-02"),
         "lowPower": sum(1 for c in cars if c["energy"] == 1 and c["power"] < 30),
         "lowOil": sum(1 for c in cars if c["energy"] == 2 and c["power"] < 30), "parkingDataButton": bool(pk["dayPicked"]),
         "carList": [car_view(c, r) for c in cars], "endTime": pk["bonusEnd"] if bonus else None}
    v.update(polygon(pk))
    return v


def idle_parkings(frm):
    return [p for p in F.parkings.values() if p["parkingSupplyType"] == 1 and p["parkingId"] != frm["parkingId"]]


def city_parkings(r):
    return sorted((p for p in F.parkings.values() if city_of(p) == r.city["cityCode"]), key=r.dist)


def my_work(r, c, status=None):
    w = c["work"]
    if not w or w["userId"] != r.user["userId"] or (status and w["status"] != status):
        raise ApiError("您没有该车辆的进行中工单")
    return w


def work_tasks(c):
    return [t for t in c["tasks"] if t.get("workNo") == c["work"]["workNo"]] if c["work"] else []


def start_work_on(r, c, status=1, **extra):
    """Gives the car a work of the user; its open tasks join it."""
    if c["state"] in SERVING:
        raise ApiError("车辆服务中，不能接单")
    if c["work"]:
        raise ApiError("车辆已被%s接单" % F.users[c["work"]["userId"]]["userName"])
    w = dict({"workNo": F.next("W"), "carId": c["carId"], "userId": r.user["userId"], "status": status,
              "grabTime": now_ms(), "fromParkingId": c["parkingId"]}, **extra)
    c["work"] = w
    for t in open_tasks(c):
        t.update(status=1, workNo=w["workNo"])
    return w


def release_work(c):
    for t in work_tasks(c):
        if t.get("orderNo") or t.get("gridTaskNo"):
            c["tasks"].remove(t)
        else:
            t.update(status=0, workNo=None)
    c["work"] = None


def countdown(w):
    return max(COUNTDOWN_S - (now_ms() - w["grabTime"]) // 1000, 0) if w["status"] == 1 else None


def work_view(c, r, parking_id=None):
    """TakingCarBean: the car as the car page shows it, with the user's work on it."""
    v, w, pk = car_view(c, r), c["work"] if c["work"] and c["work"]["userId"] == r.user["userId"] else None, F.parkings[c["parkingId"]]
    order = F.orders.get(w.get("parkingOrderNo")) if w else None
    targets = [F.parkings[parking_id]] if parking_id in F.parkings else \
        [F.parkings[w["toParkingId"]]] if w and w.get("toParkingId") else city_parkings(r)[:5]
    # A cleaning supplier's worker may open and close the doors but not power the car on or off.
    power = not config(r)["cleanSupplierUser"]
    v.update(polygon(pk))
    v.update({"workStatus": w["status"] if w else 0, "workNo": w["workNo"] if w else "", "openDoorAndPowerOn": power,
              "closeDoorAndPowerOff": power, "statuslastReceiveDateTime": reported(c), "tracklastReceiveDateTime": reported(c),
              "countdown": countdown(w) if w else None, "parkingTypeName": pk["parkingName"],
              "remainMileage": "%dkm" % c["remainMileage"],
              "parkingKindName": KIND_NAMES[pk["parkingKind"]], "rescueTaskNo": c.get("rescueTaskNo"),
              "carPositionInfo": c.get("position"), "workUserPhone": v["workUserPhone"] or None,
              "dalvivoUserPhone": "1390000" + order["esim"] if order else None,
              "parkingOrderNo": order["parkingOrderNo"] if order else None,
              "carLastTaskInfoResponseList": [dict(task_desc(t), taskNo=t["taskNo"], lastCleanTime=c["lastClean"],
                                                   cleanTimes=c["stats"].get("thisMonthCleanTimes", 0),
                                                   taskFinishDesc="已完成" if t["finishFlag"] else "待完成",
                                                   taskFinishFlag=t["finishFlag"], refuelFlag=t["finishFlag"],
                                                   operatorId=c["charge"]["operatorId"] if c["charge"] else None,
                                                   childTaskStatus=t["status"], parkingId=t.get("toParkingId"),
                                                   listParkings=v["listParkings"] if t["childTaskType"] == "02-01" else None,
                                                   score=t["score"], orderCancel=bool(order and order["status"] == 6))
                                              for t in work_tasks(c)],
              "parkingDetailResponseList": [dict(polygon(p), lat=p["lat"], lon=p["lon"], entranceLatitude=p["lat"],
                                                 entranceLongitude=p["lon"], parkingId=p["parkingId"],
                                                 parkingName=p["parkingName"], bonusFlag=p["parkingSupplyType"] == 1,
                                                 score=float(p["bonusScore"]) if p["parkingSupplyType"] == 1 else None,
                                                 useParkPlaceCount=parking_view(p, r)["useParkPlaceCount"]) for p in targets]})
    return v


def order_view(o, r):
    pk = F.parkings[o["parkingId"]]
    car = F.cars.get(o["carId"])
    return {"carId": o["carId"] or "", "parkingOrderNo": o["parkingOrderNo"], "orderNo": o["orderNo"],
            "arriveEndTime": o["arriveEndTime"], "acceptEndTime": o["arriveEndTime"] - 3600000, "unlockTime": o["unlockTime"],
            "parkingKind": pk["parkingKind"], "parkingId": pk["parkingId"], "parkingName": pk["parkingName"],
            "carTypeName": o["carTypeName"], "plateNum": car["plateNum"] if car else None, "distance": r.dist(pk),
            "workPoint": o["workPoint"], "cleanWorkPoint": o["cleanWorkPoint"], "status": o["status"],
            "esim": o["esim"], "orderType": o["orderType"], "response": None}


def grid_task_view(g, r):
    frm, to = F.grids[g["fromChildGridId"]], F.grids[g["toChildGridId"]]
    near = min((r.dist(p) for p in F.parkings.values() if p["gridId"] == frm["gridId"]), default=0)
    return {"fromChildGridId": frm["gridId"], "fromChildGridName": frm["gridName"], "toChildGridId": to["gridId"],
            "toChildGridName": to["gridName"], "gridTaskEndTime": fmt(g["endTime"], "%Y-%m-%d %H:%M:%S"),
            "gridTaskEndTimeDesc": fmt(g["endTime"], "%H:%M") + "前送达", "personToGridDistance": near,
            "score": g["score"], "status": g["status"], "gridTaskNo": g["gridTaskNo"], "carId": g["carId"],
            "gridTaskNum": sum(1 for x in F.gridTasks.values() if x["status"] == 2 and
                               (x["fromChildGridId"], x["toChildGridId"]) == (frm["gridId"], to["gridId"]))}


def rescue_view(x, r):
    c = F.cars[x["carId"]]
    v, back = car_view(c, r), F.parkings.get(x["returnParkingId"])
    v.update({"taskNo": x["taskNo"], "userName": x["userName"], "userSim": x["userSim"], "power": power_name(c),
              "createTime": x["createTime"], "waitingSeconds": (now_ms() - x["createTime"]) // 1000,
              "taskStatus": x["taskStatus"], "taskStatusDes": {"01": "待接单", "02": "已预定", "20": "运维中"}.get(x["taskStatus"], "已结束"),
              "taskType": "05", "taskTypeDesc": "救援", "stopReason": x["stopReason"], "remainMileage": "%dkm" % c["remainMileage"],
              "score": x["score"], "returnParkingId": x["returnParkingId"], "statusTime": reported(c),
              "rescueType": x.get("rescueType"), "arrived": x.get("arrived"), "photos": x["photos"],
              "locationTime": reported(c), "useParkPlaceCount": str(parking_view(back, r)["useParkPlaceCount"]) if back else None,
              "returnParkingLon": back["lon"] if back else None, "returnParkingLat": back["lat"] if back else None,
              "outPoints": polygon(back)["outPoints"] if back else None, "points": polygon(back)["points"] if back else None,
              "msg": [{"taskNo": x["taskNo"], "msgContent": m["msgContent"], "msgChannel": m["msgChannel"],
                       "sendTime": fmt(m["sendTime"], "%Y-%m-%d %H:%M:%S"), "sendTimeDesc": fmt(m["sendTime"]),
                       "sendUserName": m["sendUserName"]} for m in reversed(x["msgs"])]})
    return v


def my_rescue(r, task_no, *statuses):
    x = look(F.rescues, task_no, "救援任务")
    if x["taskStatus"] in ("30", "40"):
        raise ApiError("救援任务已结束", RESCUE_ENDED)
    if x["userId"] not in (None, r.user["userId"]) or (statuses and x["taskStatus"] not in statuses):
        raise ApiError("救援任务状态已变更")
    return x


def day_start():
    lt = time.localtime()
    return int(time.mktime((lt.tm_year, lt.tm_mon, lt.tm_mday, 0, 0, 0, 0, 0, -1)) * 1000)


def month_start():
    lt = time.localtime()
    return int(time.mktime((lt.tm_year, lt.tm_mon, 1, 0, 0, 0, 0, 0, -1)) * 1000)


def since(items, month):
    start = month_start() if month else day_start()
    return [x for x in items if x["at"] >= start]


def finished_count(u, month):
    return sum(1 for rec in since(u["records"], month) for x in rec["list"] if x["taskStatus"] == FINISHED)


def point_sum(u, month):
    return sum(p["point"] * (1 if p["operateType"] == 1 else -1) for p in since(u["points"], month))


def rank_list(r, month):
    rows = [{"name": u["userName"], "gridName": F.grids[u["gridId"]]["gridName"], "me": u is r.user,
             "count": finished_count(u, month)} for u in F.users.values() if u["cityCode"] == r.user["cityCode"]]
    return sorted(rows, key=lambda x: -x["count"])


# ---------------------------------------------------------------- login, user, settings

@route("GET", "sendSmsCode")
def send_sms(r):
    phone = r.need("phoneNo")
    u = next((u for u in F.users.values() if u["sim"] == phone), None)
    if not u:
        raise ApiError("该手机号未注册")
    F.sms[phone] = u["smsCode"]
    return "验证码已发送"


@route("POST", "login")
def login(r):
    phone, code = r.need("phoneNo"), r.need("verifyCode")
    if F.sms.get(phone) != code:
        raise ApiError("验证码错误或已失效")
    del F.sms[phone]
    u = next(u for u in F.users.values() if u["sim"] == phone)
    token = uuid.uuid4().hex
    F.tokens[token] = u["userId"]
    city = next(c for c in F.cities if c["cityCode"] == u["cityCode"])
    return {"token": token, "cityCode": city["cityCode"], "lat": city["lat"], "lon": city["lon"]}


@route("POST", "refreshToken")
def refresh_token(r):
    token = uuid.uuid4().hex
    F.tokens[token] = r.user["userId"]
    return token


@route("POST", "api/logoutLog")
def logout_log(r):
    r.user.setdefault("logoutLogs", []).append(r.get("log", ""))
    return None


@route("POST", "user/location")
def location(r):
    r.user["at"] = (float(r.need("elat")), float(r.need("elon")))
    return None


@route("GET", "getCityCode")
def city_code(r):
    ad = r.need("adCode")
    c = next((c for c in F.cities if ad.startswith(c["adPrefix"])), None)
    if not c:
        raise ApiError("当前城市未开通")
    return c["cityCode"]


@route("GET", "user/getPersonalCenterInfo")
def user_info(r):
    # The working city is the one the app sends (the worker may switch it while off duty).
    u, city = r.user, r.city
    day, month = rank_list(r, False), rank_list(r, True)
    return {"userName": u["userName"], "sim": u["sim"], "gridName": F.grids[u["gridId"]]["gridName"],
            "roleName": u["roleName"], "onWorkTime": u["onWorkTime"], "dayCount": finished_count(u, False),
            "dayRank": next(i + 1 for i, x in enumerate(day) if x["me"]),
            "monthCount": finished_count(u, True),
            "monthRan": next(i + 1 for i, x in enumerate(month) if x["me"]),
            "dayPoint": point_sum(u, False), "monthPoint": point_sum(u, True), "cityName": city["cityName"],
            "listCity": [{k: c[k] for k in ("cityCode", "cityName", "lat", "lon")} for c in F.cities]}


@route("GET", "user/getAppConfigData")
def config(r):
    return dict(F.config, **r.user.get("config", {}))


@route("GET", "work/clickClock")
def clock_in(r):
    if r.user["onWorkTime"]:
        raise ApiError("您已上班打卡")
    r.user["onWorkTime"] = now_ms()
    return None


@route("GET", "work/offClock")
def clock_out(r):
    if not r.user["onWorkTime"]:
        raise ApiError("您还未上班打卡")
    if any(c["work"] and c["work"]["userId"] == r.user["userId"] for c in F.cars.values()):
        raise ApiError("您还有进行中的工单，不能下班")
    r.user["onWorkTime"] = 0
    return None


@route("GET", "rank/queryDayTaskTypeCount", "rank/queryMonthTaskTypeCount")
def finish_detail(r):
    month = "Month" in r.path
    counts = {}
    for rec in since(r.user["records"], month):
        for x in rec["list"]:
            if x["taskStatus"] == FINISHED:
                counts[x["childTaskType"]] = counts.get(x["childTaskType"], 0) + 1
    return [{"count": n, "taskType": k} for k, n in sorted(counts.items(), key=lambda kv: (-kv[1], kv[0]))]


@route("GET", "rank/today", "rank/thisMonth")
def rank(r):
    return page(rank_list(r, r.path == "rank/thisMonth"), r.get("pageNum", 1))


@route("POST", "point/queryUserPoint")
def total_point(r):
    ps = since(r.user["points"], truthy(r.get("month", False)))
    return {"addPoint": sum(p["point"] for p in ps if p["operateType"] == 1),
            "subtractionPoint": sum(p["point"] for p in ps if p["operateType"] == 2)}


@route("POST", "point/queryPageInfo")
def point_detail(r):
    ps = since(r.user["points"], truthy(r.get("month", False)))
    if r.get("operateType") is not None:
        ps = [p for p in ps if p["operateType"] == int(r.get("operateType"))]
    return page(ps, r.get("currentPage", 1), r.get("pageSize", PAGE))


@route("GET", "taskRule/queryList")
def point_rule(r):
    return [dict(x, childTaskTypeDesc=TASK_NAMES.get(x["childTaskType"], "")) for x in F.pointRules]


@route("GET", "car/getCarWorkRecord")
def work_records(r):
    return page(sorted(r.user["records"], key=lambda x: -x["at"]), r.get("pageNumber", 1), r.get("pageSize", PAGE))


# ---------------------------------------------------------------- map, search, near

@route("POST", "parking/getParkingTaskInfo")
def map_parkings(r):
    types = r.get("taskTypes") or None
    only = truthy(r.get("hasTaskOnly", False))
    out = [v for v in (parking_view(p, r, types) for p in city_parkings(r)) if not only or v["taskNum"]]
    for v in out:
        v["showWorkNum"] = only
        del v["carList"]
    if not types or "05" in types:
        for x in F.rescues.values():
            c = F.cars[x["carId"]]
            if x["taskStatus"] == "01" and city_of(F.parkings[c["parkingId"]]) == r.city["cityCode"]:
                out.append({"parkingId": x["taskNo"], "parkingName": c["plateNum"], "lat": c["lat"], "lon": c["lon"],
                            "carCount": 1, "parkingKind": 10, "parkingTag": "", "distance": r.dist(c), "taskNum": 1,
                            "hasTaskCarCount": 1, "hintNum": True, "showWorkNum": only, "collected": False})
    return out


@route("GET", "parking/getParkingDetailAndCarList", "parking/getReserveDispatcherParkingDetail")
def parking_detail(r):
    return parking_view(r.parking(), r)


@route("GET", "parking/getParkingOrderCountInfo")
def parking_orders(r):
    """NearParkingOrderActivity labels the entries by position: six order periods, cash, daily cash, return rate.
    The outlet's orders picked up and returned per day (yesterday first); each return pays its parking fee."""
    pk = r.parking()
    picked, returned = pk["dayPicked"], pk["dayReturned"]
    cash = [n * pk["fee"] for n in returned]
    blank = {"descOne": "", "descOneValue": "", "descTwo": None, "descTwoValue": ""}
    out = [dict(blank, desc="%s订单" % name, pickedOrders=sum(picked[:days]), returnOrders=sum(returned[:days]))
           for name, days in (("昨日", 1), ("近3日", 3), ("近7日", 7), ("近15日", 15), ("近30日", 30), ("近90日", 90))]
    return out + [dict(blank, desc="停车收入", dayCash=round(cash[0], 1), weekCash=round(sum(cash[:7]), 1)),
                  dict(blank, desc="日均停车收入", parkingDayAvgCash=round(sum(cash) / len(cash), 1)),
                  dict(blank, desc="订单返回率", orderRate="%d%%" % round(100 * sum(returned) / sum(picked)))]


@route("POST", "parking/getParkingListResponse", "user/getCollectParkingList", "parking/getParkingPageInfo")
def parking_list(r):
    if "locLat" in r.p:
        r.lat, r.lon = float(r.get("locLat", r.lat)), float(r.get("locLon", r.lon))
    if r.path == "parking/getParkingPageInfo":
        # The outlets near the rescued car the app names.
        c = r.car()
        r.lat, r.lon = c["lat"], c["lon"]
    name, types = r.get("parkingName", ""), r.get("taskTypes")
    out = [parking_view(p, r, types) for p in city_parkings(r) if name in p["parkingName"]]
    if r.path == "user/getCollectParkingList":
        return [v for v in out if v["collected"] and (not types or v["taskNum"])]
    if r.path == "parking/getParkingPageInfo":
        return page(out, r.get("pageNum", 1), r.get("pageSize", PAGE))
    return page(out, r.get("pageNum", 1))["list"]


@route("POST", "parking/collect", "parking/cancelCollect")
def collect(r):
    pid = r.parking()["parkingId"]
    have = pid in r.user["collected"]
    if r.path == "parking/collect":
        if have:
            raise ApiError("已收藏该停车点")
        r.user["collected"].add(pid)
    else:
        if not have:
            raise ApiError("未收藏该停车点")
        r.user["collected"].discard(pid)
    return None


@route("GET", "parking/getListCarAndParking")
def search(r):
    key = r.need("plateNumOrParkingName").upper()
    return {"carList": [{"parkingId": c["parkingId"], "plateNum": c["plateNum"], "carId": c["carId"]}
                        for c in F.cars.values() if key in c["plateNum"].upper()],
            "parkingList": [{"parkingId": p["parkingId"], "parkingName": p["parkingName"]}
                            for p in city_parkings(r) if key in p["parkingName"].upper()]}


@route("GET", "car/searchCar")
def search_car(r):
    key = r.need("plateNum").upper()
    hits = [c for c in F.cars.values() if key in c["plateNum"].upper()]
    if len(hits) != 1:
        raise ApiError("未找到车辆：" + key if not hits else "匹配到多辆车，请输入完整车牌")
    return hits[0]["carId"]


@route("GET", "car/queryCarInfo")
def car_info(r):
    c = r.car()
    w, x = c["work"], F.rescues.get(c.get("rescueTaskNo"))
    mine = w and w["userId"] == r.user["userId"]
    active = x and x["taskStatus"] in ("01", "02", "20") and x["userId"] in (None, r.user["userId"])
    jump = "3" if active else "1" if mine and w["status"] == 1 else "2" if mine else "4"
    return {"plateNum": c["plateNum"], "parkingId": c["parkingId"], "carId": c["carId"], "lat": c["lat"], "lon": c["lon"],
            "jumpPage": jump, "taskNo": x["taskNo"] if active else None, "showType": show_type(c)}


@route("GET", "car/getNearest")
def near_cars(r):
    r.lat, r.lon = float(r.get("locLat", r.lat)), float(r.get("locLon", r.lon))
    energy = r.get("energy")
    cars = sorted((c for c in F.cars.values() if not energy or str(c["energy"]) == energy), key=r.dist)
    return page([car_view(c, r) for c in cars], r.get("pageNum", 1))


# ---------------------------------------------------------------- grab, car page, finish

@route("GET", "work/grabcar")
def grab(r):
    c = r.car()
    start_work_on(r, c)
    # The outlet chosen among an assigned transfer's (02-01) is the one the transfer ends at.
    for t in open_tasks(c):
        if r.get("parkingId") in t.get("toParkingIds", []):
            t["toParkingId"] = r.get("parkingId")
    lim = c["restriction"]
    return {"peccancyTraffic": "该车辆今日限行" if lim["today"] else "该车辆明日限行" if lim["tomorrow"] else None}


@route("GET", "work/canclegrab")
def cancel_grab(r):
    c = r.car()
    w = my_work(r, c, 1)
    if w.get("parkingOrderNo"):
        F.orders[w["parkingOrderNo"]].update(status=3, carId=None)
    if w.get("gridTaskNo"):
        F.gridTasks[w["gridTaskNo"]].update(status=3, carId=None)
    release_work(c)
    if r.get("reason"):
        F.note(c, r.user, "取消接单：" + r.get("reason"))
    return None


@route("GET", "car/getCarWorkStatus")
def car_status(r):
    w = r.car()["work"]
    return w["status"] if w and w["userId"] == r.user["userId"] else 0


@route("GET", "car/getCarDestineResponse", "car/getCarWorkInfoResponse")
def car_page(r):
    return work_view(r.car(), r, r.get("parkingId"))


@route("GET", "work/startWork")
def start_work(r):
    c = r.car()
    w = my_work(r, c, 1)
    w.update(status=2, startTime=now_ms(), blue=truthy(r.get("isBlue", False)))
    F.log(c, "state", r.user, beforeChangeDesc=STATES[c["state"]], afterChangeDesc=STATES["20401"],
          changeMethodDesc="开始运维", actionDesc="开始运维")
    c["state"] = "20401"
    return None


@route("GET", "work/getWorkCountdown")
def pop_work(r):
    out = [{"carId": c["carId"], "plateNum": c["plateNum"], "workNo": c["work"]["workNo"], "workStatus": c["work"]["status"],
            "countdown": countdown(c["work"]), "rescueTaskNo": None}
           for c in F.cars.values() if c["work"] and c["work"]["userId"] == r.user["userId"]]
    return out + [{"carId": x["carId"], "plateNum": F.cars[x["carId"]]["plateNum"], "workNo": x["taskNo"],
                   "workStatus": 2 if x["taskStatus"] == "20" else 1, "countdown": None, "rescueTaskNo": x["taskNo"]}
                  for x in F.rescues.values() if x["userId"] == r.user["userId"] and x["taskStatus"] in ("02", "20")]


@route("GET", "parking/getParkingBasicInfo")
def parking_basic(r):
    c = r.car()
    v = parking_view(r.parking(), r)
    # Minutes since the car last reported its position (the car page shows "定位N分钟前"), the report read before the clock.
    at = reported(c)
    v["locationTime"] = str((now_ms() - at) // 60000)
    return v


@route("GET", "car/getCarDetail")
def car_detail(r):
    c, pk = r.car(), r.parking()
    my_work(r, c, 2)
    v = parking_view(pk, r)
    v.update(car_view(c, r))
    # A transfer bound for another outlet can be handed to a car here; a reservation changes car on its page.
    change = not c["work"].get("parkingOrderNo") and any(
        t["childTaskType"].startswith("02-") and t.get("toParkingId") not in (None, pk["parkingId"]) for t in work_tasks(c))
    v.update({"parkingId": pk["parkingId"], "parkingName": pk["parkingName"], "power": power_name(c),
              "carState": STATES[c["state"]], "carDistance": "%dkm" % c["remainMileage"], "statusTime": reported(c),
              "locationTime": reported(c), "changeCarButton": change,
              "changeCarButtonTip": "可更换同网点车辆" if change else None, "showNoScore": not any(t["finishFlag"] for t in work_tasks(c)),
              "tasks": [dict(task_desc(t), taskNo=t["taskNo"], taskFinishDesc="已完成" if t["finishFlag"] else "待完成",
                             taskFinishFlag=t["finishFlag"], childTaskStatus=t["status"], score=t["score"]) for t in work_tasks(c)]})
    return v


@route("GET", "parking/getUndergroundParkingResponse")
def floors(r):
    pk = r.parking()
    fl = pk["floors"]
    # Floors only: no outlet has areas (upDetailType "2") to choose from.
    return {"carSpace": not fl, "region": False, "floor": bool(fl),
            "undergroundParkingVoList": [{"parkingId": "%s-%s" % (pk["parkingId"], f), "name": f, "upDetailType": "1"}
                                         for f in fl or []]}


@route("POST", "options/carOffline")
def down_reasons(r):
    c = r.car()
    # The app shows and sends back a reason's value (its words, "其他" asks for them); the title keeps the state code.
    return [{"title": x["value"], "value": x["title"], "selected": x["value"] == c["state"]} for x in F.downReasons]


def finish_checks(r, c):
    """The questions finishWork and changeCar put back to the app, in the order the screens answer them."""
    w = my_work(r, c, 2)
    pk = r.parking("toParkingId")
    if not c["online"] and not truthy(r.get("offLineStop", False)):
        raise ApiError("车辆离线，无法确认车辆状态，是否仍然还车？", OFFLINE_FINISH)
    if r.dist(pk) > pk["radius"] and not truthy(r.get("notInParkingStop", False)):
        raise ApiError("您当前不在%s范围内，是否仍然还车？" % pk["parkingName"], NOT_IN_PARKING)
    order = F.orders.get(w.get("parkingOrderNo"))
    if order and order["parkingId"] != pk["parkingId"] and not r.get("cancelReason") and not r.get("newCarId"):
        raise ApiError("还车网点与预约网点不一致", RESERVE_CANCEL)
    op = r.get("operateType")
    if op is None:
        raise ApiError("请选择车辆上架或下架", UP_DOWN)
    if str(op) == "2" and not r.get("offShelfReason") or str(op) == "1" and c["power"] < 30:
        raise ApiError("请选择下架原因", DOWN_REASON)
    return w, pk, order, str(op)


def end_work(r, c, w, pk, order, op, keep_order=False):
    done = []
    for t in work_tasks(c):
        if not t["finishFlag"] and t["childTaskType"].startswith(DONE_AT_FINISH) and t.get("toParkingId", pk["parkingId"]) == pk["parkingId"] \
                and pk["parkingId"] in t.get("toParkingIds", [pk["parkingId"]]):
            t["finishFlag"] = 1
        if t["finishFlag"]:
            done.append(t)
            F.point(r.user, t["score"], t["childTaskType"], c, "完成工单")
    if order and not keep_order:
        if order["parkingId"] == pk["parkingId"]:
            order["status"] = 5
        else:
            order["status"] = 6
            F.point(r.user, -2.0, "02-06", c, "预约调度未送达：" + r.get("cancelReason", ""))
    if w.get("gridTaskNo"):
        F.gridTasks[w["gridTaskNo"]]["status"] = 5 if pk["gridId"] == F.gridTasks[w["gridTaskNo"]]["toChildGridId"] else 6
    F.record(r.user, c, w["fromParkingId"], pk["parkingId"],
             [dict(t, finished=bool(t["finishFlag"])) for t in work_tasks(c)], now_ms())
    before = STATES[c["state"]]
    c["tasks"] = [t for t in c["tasks"] if t not in done]
    reason = next((x for x in F.downReasons if x["title"] == r.get("offShelfReason")), None)
    c.update(parkingId=pk["parkingId"], lat=pk["lat"], lon=pk["lon"], parkedHours=0,
             state="20101" if op == "1" else reason["value"] if reason else "20406",
             stopReason=None if op == "1" else reason["title"] if reason else r.get("offShelfReason"),
             position={"parkingFloor": r.get("carPositionInfo.parkingFloor"), "parkingZone": r.get("carPositionInfo.parkingZone"),
                       "parkingNo": r.get("carPositionInfo.parkingNo")})
    F.log(c, "return", r.user, handleMethod="结束运维", takeParkingName=F.parkings[w["fromParkingId"]]["parkingName"],
          returnParkingName=pk["parkingName"], fromDesc="App")
    F.log(c, "state", r.user, beforeChangeDesc=before, afterChangeDesc=STATES[c["state"]], changeMethodDesc="结束运维",
          actionDesc="结束运维")
    release_work(c)


@route("GET", "work/finishWork")
def finish_work(r):
    c = r.car()
    end_work(r, c, *finish_checks(r, c))
    return None


@route("GET", "work/changeCar")
def change_car(r):
    c, new = r.car(), r.car("newCarId")
    if new is c or new["work"] or new["state"] in SERVING:
        raise ApiError("所选车辆不可更换")
    w, pk, order, op = finish_checks(r, c)
    carry = {k: w[k] for k in ("parkingOrderNo", "gridTaskNo", "toParkingId") if w.get(k)}
    moved = [t for t in work_tasks(c) if t.get("orderNo") or t.get("gridTaskNo")]
    c["tasks"] = [t for t in c["tasks"] if t not in moved]
    end_work(r, c, w, pk, order, op, keep_order=True)
    w2 = start_work_on(r, new, **carry)
    for t in moved:
        new["tasks"].append(dict(t, status=1, workNo=w2["workNo"], finishFlag=0))
    if order:
        order["carId"] = new["carId"]
    return None


@route("GET", "parking/getParkingAllowListChangeCar")
def change_car_list(r):
    c, pk = r.car(), r.parking()
    v = parking_view(pk, r)
    v["carList"] = [car_view(x, r) for x in F.cars.values() if x["parkingId"] == pk["parkingId"] and x is not c
                    and not x["work"] and x["state"] not in SERVING]
    return v


@route("GET", "car/getCarMoreInfo")
def car_more(r):
    c = r.car()
    s = dict(c["stats"], lastCleanDateTime=c["lastClean"], totalMaintainLastTime=c["lastMaintain"])
    # The page reads the mileages in metres and the time in operation in whole years (the seed: km and months).
    s.update({k: s[k] * 1000 for k in ("totalMileage", "totalMonthRemainMileageMax") if k in s})
    if "operatingMonths" in s:
        s["opearCarTime"] = s.pop("operatingMonths") // 12
    return s


@route("GET", "api/carTrafficRest/queryRule")
def limit_rule(r):
    c = r.car()
    city = next(x for x in F.cities if x["cityCode"] == city_of(F.parkings[c["parkingId"]]))
    return {"restrictionResponse": c["restriction"], "cityName": city["cityName"], "title": city["limitTime"],
            "plateNum": c["plateNum"], "carTypeName": c["carTypeName"], "area": city["limitArea"],
            "summary": "按机动车号牌尾号限行，%s尾号为%s" % (c["plateNum"], c["plateNum"][-1])}


@route("GET", "car/checkInsuranceOrderRepeat")
def insurance_status(r):
    wn = r.need("workNo")
    return any(wn in c["insuranceWorkNos"] for c in F.cars.values())


@route("GET", "car/reportInsurance")
def insurance(r):
    c = r.car()
    w = my_work(r, c)
    if w["workNo"] in c["insuranceWorkNos"]:
        raise ApiError("该工单已一键报险")
    c["insuranceWorkNos"].add(w["workNo"])
    F.note(c, r.user, "一键报险")
    return True


# ---------------------------------------------------------------- commands and bluetooth

@route("GET", "carAction/terminalCtrl")
def command(r):
    c, cmd = r.car(), r.need("command")
    if cmd not in COMMANDS:
        raise ApiError("不支持的指令：" + cmd)
    if not c["online"]:
        raise ApiError("车辆离线，指令发送失败", OFFLINE_COMMAND)
    if cmd == "termiEdit":
        c["terminalId"] = r.need("terminalID")
    elif cmd == "idCardEdit":
        c["idCardId"] = r.need("IDCardAuthID")
    else:
        if "open" in cmd.lower():
            c["door"] = "open"
        if "closeDoor" in cmd or "CloseDoor" in cmd:
            c["door"] = "closed"
        if "powerOn" in cmd or "PowerOn" in cmd:
            c["powerOn"] = True
        if "powerOff" in cmd or "PowerOff" in cmd:
            c["powerOn"] = False
    F.log(c, "command", r.user, actionDesc=cmd, fromDesc="网络")
    return {"door": c["door"], "powerOn": c["powerOn"]}


@route("GET", "car/getListCarCommond")
def command_list(r):
    c = r.car()
    dev = [("修改终端号", "termiEdit", c["terminalId"]), ("修改身份证认证号", "idCardEdit", c["idCardId"])]
    car = [("寻车", "findCar"), ("开门", "openDoor"), ("关门", "closeDoor"), ("上电", "powerOn"), ("断电", "powerOff"),
           ("强制开门", "forceOpenDoor"), ("强制关门", "forceCloseDoor")]
    return {"dev": [{"optTitle": t, "optType": o, "terminalId": c["terminalId"], "deviceId": d} for t, o, d in dev],
            "car": [{"optTitle": t, "optType": o, "terminalId": c["terminalId"], "deviceId": None} for t, o in car]}


@route("GET", "car/getBluetoothMac")
def ble_mac(r):
    c = r.car()
    # The box answers over Bluetooth whether or not the car is online; a box without Bluetooth has no MAC.
    return {"bluetoothSwitch": c["mac"] is not None, "mac": c["mac"]}


@route("GET", "car/bluetoothStrEncryption")
def ble_key(r):
    loc, n = int(r.need("bluetoothLoc")), int(r.need("bluetoothLength"))
    key = F.bleKey * 2
    if not 0 < n <= len(F.bleKey):
        raise ApiError("蓝牙密钥长度错误")
    return {"keys": key[loc % len(F.bleKey):loc % len(F.bleKey) + n]}


@route("POST", "car/bluetoothDataReport")
def ble_report(r):
    c = r.car()
    F.log(c, "command", r.user, actionDesc=str(r.get("command")), fromDesc="蓝牙", result=str(r.get("status")) == "1")
    return None


# ---------------------------------------------------------------- charging

@route("GET", "sweepCharge/queryListChargingCompany")
def brands(r):
    return F.chargeCompanies


@route("GET", "sweepCharge/queryChargingCompany")
def brand(r):
    code = r.need("cooperationOperatorId")
    b = next((b for b in F.chargeCompanies if code in (b["cooperationOperatorId"], b["operatorId"])), None)
    if not b:
        raise ApiError("暂不支持该充电桩品牌")
    return b


@route("GET", "sweepCharge/getNearChargingStation")
def stations(r):
    op = r.get("operatorId")
    out = []
    for s in sorted((s for s in F.stations.values() if op in (None, s["operatorId"])), key=r.dist):
        ns = [F.connectors[n["connectorId"]] for n in s["connectors"]]
        out.append({"stationId": s["stationId"], "stationName": s["stationName"], "pictureUrl": "",
                    "brand": next(b["companyName"] for b in F.chargeCompanies if b["operatorId"] == s["operatorId"]), "distance": r.dist(s),
                    "fastUsableChargeNum": sum(1 for n in ns if n["fast"] and not n["carId"]),
                    "fastAllChargeNum": sum(1 for n in ns if n["fast"]),
                    "slowUsableChargeNum": sum(1 for n in ns if not n["fast"] and not n["carId"]),
                    "slowAllChargeNum": sum(1 for n in ns if not n["fast"])})
    return page(out, r.get("pageNum", 1), r.get("pageSize", PAGE))


def connector(r):
    n = look(F.connectors, r.need("connectorId"), "充电枪")
    b = next(b for b in F.chargeCompanies if b["operatorId"] == n["operatorId"])
    if r.need("operatorId") not in (b["operatorId"], b["cooperationOperatorId"]):
        raise ApiError("充电枪不属于该运营商")
    return n


@route("GET", "sweepCharge/queryGroundLockInfo")
def ground_lock(r):
    n = connector(r)
    return {"stationId": n["stationId"], "status": 1 if n["carId"] else 0, "lockStatus": n["lock"],
            "parkStatus": 1 if n["carId"] else 0, "connectorId": n["connectorId"]}


@route("POST", "sweepCharge/updateUnlockDownState")
def close_lock(r):
    """Lowers the lock for the car of the plate sent (CloseGroundLockBean's billStatus 2), unless the plate is no
    car of the fleet (3) or another car stands at the pile (4)."""
    n = connector(r)
    c = next((c for c in F.cars.values() if c["plateNum"] == r.need("plateNum")), None)
    if not c:
        bill, why = "3", "车辆无法识别，需人工处理"
    elif n["carId"] not in (None, c["carId"]):
        bill, why = "4", "该车位已有其他车辆"
    else:
        bill, why, n["lock"] = "2", None, 1
    ch = c["charge"] if c and c["charge"] and c["charge"]["connectorId"] == n["connectorId"] else None
    return {"startChargeSeq": ch["seq"] if ch else None, "connectorID": n["connectorId"],
            "startTime": fmt(now_ms(), "%Y-%m-%d %H:%M:%S"), "billStatus": bill, "failReason": why}


@route("POST", "sweepCharge/startCharge")
def start_charge(r):
    c, n = r.car(), connector(r)
    my_work(r, c, 2)
    if c["energy"] != 1:
        raise ApiError("燃油车不能充电")
    if c["charge"] and not c["charge"]["stopped"]:
        raise ApiError("车辆正在充电")
    if n["carId"]:
        raise ApiError("该充电枪正在使用中")
    n["carId"] = c["carId"]
    c["charge"] = {"seq": F.next("CS"), "connectorId": n["connectorId"], "operatorId": n["operatorId"], "start": now_ms(),
                   "stopped": False}
    for t in work_tasks(c):
        if t["childTaskType"] in ("01-02", "01-03"):
            t["finishFlag"] = 1
    return None


@route("POST", "sweepCharge/stopCharge")
def stop_charge(r):
    c = r.car()
    if not c["charge"] or c["charge"]["stopped"]:
        raise ApiError("车辆未在充电")
    c["charge"]["stopped"] = True
    c["power"] = min(100, c["power"] + int((now_ms() - c["charge"]["start"]) / 60000))
    F.connectors[c["charge"]["connectorId"]]["carId"] = None
    return None


@route("POST", "sweepCharge/queryChargeState")
def charge_state(r):
    ch = r.car()["charge"]
    if not ch:
        return None
    stat = "4" if ch["stopped"] else "1" if now_ms() - ch["start"] < 5000 else "2"
    return {"startChargeSeq": ch["seq"], "startChargeSeqStat": stat,
            "startChargeSeqStatDesc": {"1": "启动中", "2": "充电中", "4": "充电完成"}[stat],
            "connectorID": ch["connectorId"], "connectorStatus": "01" if ch["stopped"] else "02"}


@route("GET", "sweepCharge/queryChargeSwitchInfo")
def charge_switch(r):
    c = r.car()
    ch = c["charge"] if c["charge"] and not c["charge"]["stopped"] else None
    return {"operatorId": ch["operatorId"] if ch else None, "openChargingWarn": c["power"] < 30,
            "connectorId": ch["connectorId"] if ch else None,
            "display": c["energy"] == 1 and bool(c["work"] and c["work"]["status"] == 2)}


# ---------------------------------------------------------------- oil

@route("GET", "refuel/getOilNoList")
def oil_nos(r):
    return [dict(o, isSelected=False) for o in F.oilNos]


def oil_name(no):
    return next(o["oilNoName"] for o in F.oilNos if o["oilNo"] == int(no))


@route("POST", "refuel/queryGasStationPageInfo")
def gas_stations(r):
    no = r.get("oilNo")
    out = []
    for g in sorted(F.gas.values(), key=r.dist):
        prices = [p for p in g["prices"] if no is None or p["oilNo"] == int(no)]
        if prices:
            p = prices[0]
            out.append({"distance": round(r.dist(g) / 1000, 2), "gasAddress": g["gasAddress"], "gasAddressLatitude": g["lat"],
                        "gasAddressLongitude": g["lon"], "gasId": g["gasId"], "gasLogoSmall": "", "gasName": g["gasName"],
                        "operatorId": r.get("operatorId", ""), "priceYfq": p["priceUnit"] / 100,
                        "discountPrice": round((p["priceOfficial"] - p["priceUnit"]) / 100, 2)})
    return page(out, r.get("currentPage", 1))


@route("GET", "refuel/getGasStationDetail")
def gas_detail(r):
    g = look(F.gas, r.need("gasId"), "加油站")
    return {"gasAddress": g["gasAddress"], "gasAddressLatitude": g["lat"], "gasAddressLongitude": g["lon"],
            "gasId": g["gasId"], "gasName": g["gasName"], "gasType": g["gasType"],
            # How near the station the worker must be to pay (the detail page compares its own distance with it).
            "personToGasDistance": float(g["payDistance"]),
            "oilPrices": [dict(p, oilName=oil_name(p["oilNo"]), selected=False,
                               gunNos=[{"id": n, "name": "%d号" % n, "selected": False} for n in g["guns"]])
                          for p in g["prices"]]}


@route("POST", "refuel/pay")
def oil_pay(r):
    g = look(F.gas, r.need("gasId"), "加油站")
    task = next((t for c in F.cars.values() for t in work_tasks(c) if t["taskNo"] == r.need("taskNo")), None)
    if not task:
        raise ApiError("加油任务不存在或未在运维中")
    c = next(c for c in F.cars.values() if task in c["tasks"])
    price = next((p for p in g["prices"] if p["oilNo"] == int(r.need("oilNo"))), None)
    if not price or int(r.need("gunNo")) not in g["guns"]:
        raise ApiError("该油站没有所选油号或油枪")
    litre = float(r.need("litre"))
    task["finishFlag"] = 1
    c["power"] = min(100, c["power"] + int(litre * 100 / c["tank"]))
    c["refuels"].insert(0, {"gasName": g["gasName"], "gunNo": int(r.get("gunNo")), "gunNoName": "%s号" % r.get("gunNo"),
                            "litre": litre, "oilNo": price["oilNo"], "oilNoName": oil_name(price["oilNo"]),
                            "payAmount": round(int(r.need("amountGun")) * price["priceUnit"] / price["priceGun"] / 100, 2),
                            "payTime": now_ms()})
    return None


@route("POST", "refuel/querySimpleRefuelOrderPageInfo")
def oil_records(r):
    return page(r.car()["refuels"], r.get("currentPage", 1))


@route("POST", "options/uploadPhotos")
def upload_photos(r):
    if not r.files:
        raise ApiError("请上传照片")
    return [r.save(k) for k in r.files]


# ---------------------------------------------------------------- clean, check, reports, notes, logs

def task_by_no(r, task_no):
    for c in F.cars.values():
        for t in work_tasks(c):
            if t["taskNo"] == task_no and c["work"]["userId"] == r.user["userId"]:
                return c, t
    raise ApiError("任务不存在或未在运维中：%s" % task_no)


def photo_fields(r, fields):
    """Each uploaded part lands in the bean field whose name ends with the part's name."""
    out = {}
    for k in r.files:
        f = next((f for f in fields if f.lower().endswith(k.lower())), None)
        if f:
            out[f] = r.save(k)
    return out


CLEAN_BEFORE = ("beforeCleanDriverSeat", "beforeCleanLeftfront", "beforeCleanRightBehind", "beforeCleanFrontSeat", "beforeCleanCarRearSeat")
CLEAN_AFTER = ("afterCleanLeftfront", "afterCleanRightBehind", "afterCleanDriverSeat", "afterCleanFrontSeat", "afterCleanCarRearSeat")


@route("GET", "task/queryTaskCleanState")
def clean_state(r):
    c, t = task_by_no(r, r.need("taskNo"))
    return {"taskStatus": t.get("cleanStatus", "0")}


@route("GET", "task/finishPageV2")
def clean_before_photos(r):
    c, t = task_by_no(r, r.need("taskNo"))
    return {f: t.get(f) for f in CLEAN_BEFORE}


@route("POST", "task/uploadTaskCleanBeforePicV2", "task/uploadTaskCleanFinishPicV2")
def clean_upload(r):
    c, t = task_by_no(r, r.need("taskNo"))
    fields = CLEAN_BEFORE if "Before" in r.path else CLEAN_AFTER
    t.update(photo_fields(r, fields))
    return {f: t.get(f) for f in fields}


@route("POST", "task/beforeFinishPicV2", "task/finishPicV2")
def clean_finish(r):
    c, t = task_by_no(r, r.need("taskNo"))
    before = r.path == "task/beforeFinishPicV2"
    missing = [f for f in (CLEAN_BEFORE if before else CLEAN_AFTER) if not t.get(f) and not str(r.get(f, "")).startswith("http")]
    if missing:
        raise ApiError("请拍摄全部%d张照片" % len(CLEAN_BEFORE))
    if not before and t.get("cleanStatus") != "10":
        raise ApiError("请先完成清洁前拍照")
    t["cleanStatus"] = "10" if before else "20"
    if not before:
        t["finishFlag"] = 1
        c["lastClean"] = now_ms()
        c["stats"]["thisMonthCleanTimes"] = c["stats"].get("thisMonthCleanTimes", 0) + 1
    return None


@route("POST", "reserveDispathcher/uploadActivityDispatchePhoto")
def reserve_clean_photos(r):
    c, t = task_by_no(r, r.need("taskNo"))
    if not r.files:
        raise ApiError("请上传照片")
    t["photos"] = [r.save(k) for k in r.files]
    t["finishFlag"] = 1
    return True


def check_task(r, task_no):
    c, t = task_by_no(r, task_no)
    if not t["childTaskType"].startswith("06-"):
        raise ApiError("不是巡检任务：%s" % task_no)
    return t


@route("GET", "checkTask/getCheckTask")
def check_info(r):
    c = r.car()
    t = next((t for t in open_tasks(c) if t["childTaskType"].startswith("06-") and not t["finishFlag"]), None)
    if not t:
        raise ApiError("该车辆没有巡检任务")
    return {"taskNo": t["taskNo"], "checkTaskInfoList": [
        dict(m, sendTime=fmt(m["sendTime"], "%Y-%m-%d %H:%M:%S"), sendTimeDesc=fmt(m["sendTime"]))
        for m in reversed(F.checkMsgs) if m["taskNo"] == t["taskNo"]]}


@route("POST", "checkTask/takePhoto")
def check_photo(r):
    t = check_task(r, r.need("taskNo"))
    if not r.files:
        raise ApiError("请上传照片")
    # The check's photos done, the inspection is (the page says 巡检成功).
    t.update(photos=[r.save(k) for k in r.files], finishFlag=1)
    return None


@route("POST", "checkTask/sendMsg", "checkTask/finishCheck")
def check_msg(r):
    t = check_task(r, r.need("taskNo"))
    F.checkMsgs.append({"taskNo": t["taskNo"], "sendUserName": r.user["userName"], "sendUserSim": r.user["sim"],
                        "sendUserId": r.user["userId"], "msgType": "2", "msgContent": r.need("msgContent"),
                        "msgSource": "车务App", "sendTime": now_ms()})
    if r.path.endswith("finishCheck"):
        t["finishFlag"] = 1
    return None


@route("GET", "car/getListMaterielLoss")
def materials(r):
    c = r.car()
    return [dict(m, isLost=c["materialState"][m["materielType"]], isSelected=False) for m in F.materials]


@route("POST", "car/report")
def report_material(r):
    c = r.car()
    kinds = [k for k in r.need("materielLoss").split(",") if k]
    for k in kinds:
        if k not in c["materialState"]:
            raise ApiError("未知物料类型：" + k)
    for k in kinds:
        c["materialState"][k] = 2
    F.log(c, "state", r.user, actionDesc="物料缺失上报", changeMethodDesc="物料上报",
          afterChangeDesc="、".join(m["materielTitle"] for m in F.materials if m["materielType"] in kinds))
    return None


@route("GET", "parkingFee/getReportFeeCondition")
def fee_repeat(r):
    c = r.car()
    kinds = {x["kind"] for x in c.get("fees", []) if x["workNo"] == (c["work"] or {}).get("workNo")}
    return {"oilFeeRepeat": "oil" in kinds, "parkingFeeRepeat": "parkingFee" in kinds, "chargeParkingFeeRepeat": "chargeParkingFee" in kinds}


@route("POST", "parkingFee/reportParkingFeePhotos")
def fee_photos(r):
    r.car()
    if not r.files:
        raise ApiError("请上传票据照片")
    return {k: r.save(k) if k in r.files else None for k in ("firstFile", "secondFile", "threeFile")}


@route("POST", "parkingFee/reportParkingFee", "oilFee/reportOilFee")
def report_fee(r):
    c = r.car()
    w = my_work(r, c)
    if float(r.need("feeAmount")) <= 0:
        raise ApiError("费用金额必须大于0")
    if not str(r.get("firstFile", "")).startswith("http"):
        raise ApiError("请上传票据照片")
    c.setdefault("fees", []).append({"kind": "oil" if r.path.startswith("oilFee") else r.need("feeType"), "workNo": w["workNo"],
                                     "amount": float(r.get("feeAmount")), "memo": r.get("memo", "")})
    return None


@route("POST", "car/saveCarNotes")
def save_note(r):
    c = r.car()
    if not str(r.get("notes", "")).strip():
        raise ApiError("备注内容不能为空")
    F.note(c, r.user, r.get("notes"))
    return None


@route("GET", "car/queryCarNotesPage")
def notes(r):
    return page(r.car()["notes"], r.get("page", 1), r.get("rows", PAGE))


@route("POST", "car/queryReturnCarLog", "car/queryCarStateLog")
@route("GET", "car/queryCarControlLog")
def car_logs(r):
    kind = {"car/queryReturnCarLog": "return", "car/queryCarStateLog": "state", "car/queryCarControlLog": "command"}[r.path]
    logs = r.car()["logs"][kind]
    if r.get("endTime"):
        # The return records page by the last shown record's time: the next page holds the older ones.
        logs = [x for x in logs if x["handleTime"] < int(r.get("endTime"))]
        return page(logs, 1, r.get("pageSize", PAGE))
    return page(logs, r.get("page", 1), r.get("pageSize", PAGE))


@route("GET", "work/genPhoneCallActionId")
def call_id(r):
    return F.next("CALL")


@route("POST", "work/uploadPhoneCallRecord")
def call_record(r):
    r.need("actionId")
    r.user.setdefault("calls", []).append(dict(r.p))
    return None


# ---------------------------------------------------------------- rescue

@route("GET", "rescue/getRescue", "rescue/getRescueDetail")
def rescue(r):
    return rescue_view(look(F.rescues, r.need("taskNo"), "救援任务"), r)


@route("POST", "rescue/go")
def rescue_go(r):
    c = r.car()
    x = my_rescue(r, c.get("rescueTaskNo") or "-", "01")
    x.update(taskStatus="02", userId=r.user["userId"], goTime=now_ms())
    return None


@route("POST", "rescue/contactUser")
def rescue_contact(r):
    my_rescue(r, r.need("taskNo"), "02", "20")["contactTime"] = int(r.need("contactTime"))
    return None


@route("POST", "rescue/begin")
def rescue_begin(r):
    x = my_rescue(r, r.need("taskNo"), "02")
    if r.get("rescueType") not in ("remote", "arrived"):
        raise ApiError("救援类型错误")
    if r.get("rescueType") == "arrived" and not r.files:
        raise ApiError("请拍摄到场照片")
    x.update(taskStatus="20", rescueType=r.get("rescueType"), arrived=truthy(r.get("arrived")),
             photos=[r.save(k) for k in r.files])
    return None


@route("POST", "rescue/finish")
def rescue_finish(r):
    x = my_rescue(r, r.need("taskNo"), "20")
    c = F.cars[x["carId"]]
    x["taskStatus"] = "30"
    c.pop("rescueTaskNo", None)
    F.point(r.user, x["score"], "05", c, "完成救援")
    F.record(r.user, c, x.get("fromParkingId", c["parkingId"]), x["returnParkingId"] or c["parkingId"],
             [{"childTaskType": "05", "score": x["score"], "finished": True}], now_ms())
    return None


@route("POST", "rescue/sendMsg")
def rescue_msg(r):
    x = look(F.rescues, r.need("taskNo"), "救援任务")
    x["msgs"].append({"msgContent": r.need("msgContent"), "msgChannel": "2", "sendUserName": r.user["userName"],
                      "sendTime": now_ms()})
    return None


@route("GET", "assign/getWorkingWorkUser")
def transfer_users(r):
    name = r.get("workUserName", "")
    return [{"workUserId": u["userId"], "workUserName": u["userName"], "workUserSim": u["sim"],
             "gridId": u["gridId"], "gridName": F.grids[u["gridId"]]["parentName"], "childGridId": u["gridId"],
             "childGridName": F.grids[u["gridId"]]["gridName"]}
            for u in F.users.values() if u is not r.user and u["onWorkTime"] and name in u["userName"]]


@route("POST", "assign/assign")
def transfer(r):
    x = my_rescue(r, r.need("taskNo"), "02", "20")
    to = look(F.users, r.need("userId"), "员工")
    if not to["onWorkTime"] or to is r.user:
        raise ApiError("该员工不在岗，不能转派")
    x["userId"] = to["userId"]
    return None


@route("GET", "car/getUserOrderReturnInfo")
def rescue_return_info(r):
    c = r.car()
    x = F.rescues.get(c.get("rescueTaskNo")) or next((x for x in F.rescues.values() if x["carId"] == c["carId"]), None)
    pk = F.parkings[(x and x.get("returnParkingId")) or c["parkingId"]]
    return {"lat": pk["lat"], "lon": pk["lon"], "returnParkingName": pk["parkingName"], "returnParkingId": pk["parkingId"]}


@route("POST", "car/distributeSettleToReturnCar")
def rescue_return(r):
    c, pk = r.car(), r.parking("returnParkingId")
    x = my_rescue(r, c.get("rescueTaskNo") or "-", "20")
    x.update(returnParkingId=pk["parkingId"], fromParkingId=c["parkingId"])
    c.update(parkingId=pk["parkingId"], lat=pk["lat"], lon=pk["lon"], state="20101", parkedHours=0)
    F.log(c, "return", r.user, handleMethod="代客还车", takeParkingName="", returnParkingName=pk["parkingName"], fromDesc="App")
    return None


# ---------------------------------------------------------------- dispatch: reservation orders, grid tasks

@route("GET", "destineOrder/queryEffectiveList")
def grab_list(r):
    types = [x for x in r.get("appointmentTypes", "").split(",") if x]
    for o in F.orders.values():
        if o["status"] == 1 and o["unlockTime"] <= now_ms():
            o["status"] = 2
    out = [order_view(o, r) for o in sorted(F.orders.values(), key=lambda o: o["arriveEndTime"])
           if o["status"] in (1, 2) and (not types or o["orderType"] in types) and city_of(F.parkings[o["parkingId"]]) == r.city["cityCode"]]
    return page(out, r.get("pageNum", 1), r.get("pageSize", PAGE))


@route("GET", "destineOrder/getPickedList")
def grabbed_list(r):
    mine = lambda x: x["userId"] == r.user["userId"] and x["status"] in (3, 4)
    out = [order_view(o, r) for o in F.orders.values() if mine(o)]
    for g in F.gridTasks.values():
        if mine(g):
            v = order_view({"parkingOrderNo": "", "orderNo": "", "parkingId": next(p for p, v in F.parkings.items()
                                                                                 if v["gridId"] == g["toChildGridId"]),
                            "arriveEndTime": g["endTime"], "unlockTime": g["endTime"], "carTypeName": "", "carId": g["carId"],
                            "workPoint": g["score"], "cleanWorkPoint": 0.0, "status": g["status"], "esim": None,
                            "orderType": None}, r)
            v["response"] = grid_task_view(g, r)
            out.append(v)
    return out


def order(r):
    o = look(F.orders, r.need("parkingOrderNo"), "订单")
    if r.get("orderNo") not in (None, o["orderNo"]):
        raise ApiError("订单号不匹配")
    return o


@route("GET", "destineOrder/pick")
def pick(r):
    o = order(r)
    if o["status"] == 1:
        raise ApiError("该订单%s后可抢" % fmt(o["unlockTime"], "%H:%M"))
    if o["status"] != 2:
        raise ApiError("该订单已被抢")
    o.update(status=3, userId=r.user["userId"])
    return None


@route("GET", "destineOrder/cancelPick")
def cancel_pick(r):
    o = order(r)
    if o["userId"] != r.user["userId"] or o["status"] not in (3, 4):
        raise ApiError("您没有抢到该订单")
    c = F.cars.get(o["carId"])
    if c and c["work"] and c["work"].get("parkingOrderNo") == o["parkingOrderNo"]:
        release_work(c)
    o.update(status=2, userId=None, carId=None, cancelReason=r.need("reason"))
    return None


@route("POST", "reserveDispathcher/getListReserveDispathcherCar")
def reserve_cars(r):
    o = order(r)
    cars = sorted((c for c in F.cars.values() if c["state"] == "20101" and not c["work"] and c["online"]
                   and c["parkingId"] != o["parkingId"]), key=r.dist)
    # ReserveCarAdapter reads this list's range in metres.
    return page([dict(car_view(c, r), remainMileage=c["remainMileage"] * 1000) for c in cars],
                r.get("currentPage", 1), r.get("size", PAGE))


@route("POST", "destineOrder/destine")
def reserve(r):
    c = r.car()
    o = next((o for o in F.orders.values() if o["orderNo"] == r.need("orderNo")), None)
    if not o or o["userId"] != r.user["userId"] or o["status"] != 3:
        raise ApiError("订单不存在或状态已变更")
    w = start_work_on(r, c, parkingOrderNo=o["parkingOrderNo"], toParkingId=o["parkingId"])
    c["tasks"].append({"taskNo": F.next("T"), "childTaskType": "02-09" if o["orderType"] == "4" else "02-06",
                       "score": o["workPoint"], "toParkingId": o["parkingId"], "orderNo": o["orderNo"], "status": 1,
                       "finishFlag": 0, "workNo": w["workNo"], "createTime": now_ms()})
    o.update(status=4, carId=c["carId"])
    return None


@route("GET", "reserveDispathcher/countParkingOrderData")
def demand(r):
    out = []
    for g in (g for g in F.grids.values() if g["cityCode"] == r.city["cityCode"]):
        counts = {}
        for o in F.orders.values():
            if F.parkings[o["parkingId"]]["gridId"] == g["gridId"] and o["status"] in (1, 2, 3, 4):
                name = F.parkings[o["parkingId"]]["parkingName"]
                counts[name] = counts.get(name, 0) + 1
        out.append({"gridId": g["gridId"], "gridName": g["gridName"], "dateTimeDesc": fmt(now_ms(), "%m-%d"),
                    "parkingOrderCount": counts})
    return out


@route("GET", "crossGridDispatcher/selectListGridTask")
def grid_tasks(r):
    side = "toChildGridId" if r.get("searchGridType") == "1" else "fromChildGridId"
    name = r.get("gridName", "")
    return [grid_task_view(g, r) for g in F.gridTasks.values()
            if g["status"] == 2 and name in F.grids[g[side]]["gridName"] and F.grids[g["fromChildGridId"]]["cityCode"] == r.city["cityCode"]]


def grid_task(r, status):
    g = look(F.gridTasks, r.need("gridTaskNo"), "网格任务")
    if g["status"] != status or (status != 2 and g["userId"] != r.user["userId"]):
        raise ApiError("网格任务状态已变更")
    return g


@route("GET", "crossGridDispatcher/grapGridTask")
def grab_grid(r):
    grid_task(r, 2).update(status=3, userId=r.user["userId"])
    return True


@route("POST", "crossGridDispatcher/getListGridParking")
def grid_parkings(r):
    gid = look(F.grids, r.need("gridId"), "网格")["gridId"]
    out = [{"parkingId": p["parkingId"], "parkingName": p["parkingName"], "personToParkingDistance": r.dist(p),
            "parkingKind": str(p["parkingKind"]), "parkingKindDesc": KIND_NAMES[p["parkingKind"]],
            "score": p["bonusScore"] if p["parkingSupplyType"] == 1 else None} for p in city_parkings(r) if p["gridId"] == gid]
    return page(out, r.get("pageNum", 1), r.get("pageSize", PAGE))


@route("GET", "crossGridDispatcher/getListCarInfo")
def grid_cars(r):
    pk = r.parking()
    # GridCarAdapter reads this list's range in metres.
    return [dict(car_view(c, r), remainMileage=c["remainMileage"] * 1000) for c in F.cars.values()
            if c["parkingId"] == pk["parkingId"] and c["state"] == "20101" and not c["work"]]


@route("POST", "crossGridDispatcher/destine")
def grid_reserve(r):
    g, c = grid_task(r, 3), r.car()
    if F.parkings[c["parkingId"]]["gridId"] != g["fromChildGridId"]:
        raise ApiError("请选择取车网格内的车辆")
    w = start_work_on(r, c, gridTaskNo=g["gridTaskNo"])
    c["tasks"].append({"taskNo": F.next("T"), "childTaskType": "02-07", "score": g["score"], "gridTaskNo": g["gridTaskNo"],
                       "status": 1, "finishFlag": 0, "workNo": w["workNo"], "createTime": now_ms()})
    g.update(status=4, carId=c["carId"])
    return None


@route("POST", "carSchedule/getPageParkingCarSchduleInfo")
def routing_table(r):
    gid = r.get("secondGridId")
    out = []
    for p in city_parkings(r):
        if not gid or p["gridId"] == gid:
            cars = [c for c in F.cars.values() if c["parkingId"] == p["parkingId"] and c["state"] not in SERVING]
            out.append({"parkingId": p["parkingId"], "parkingName": p["parkingName"], "totalCarNum": len(cars),
                        "chargeCarNum": sum(1 for c in cars if c["energy"] == 1), "oilCarNum": sum(1 for c in cars if c["energy"] == 2),
                        "scheduleCarNum": p["expectCars"] - len(cars)})
    return page(out, r.get("pageNum", 1))


# ---------------------------------------------------------------- bonus dispatch

@route("GET", "bonusDispatch/getBonusCountdown")
def bonus_countdown(r):
    w = r.car()["work"]
    o = F.orders.get((w or {}).get("parkingOrderNo"))
    if o:
        return max((o["arriveEndTime"] - now_ms()) // 1000, 0)
    # The bonus window (parking_view's bonusEndTime) of the car page's return point: the last reward outlet of its
    # list (TakingCarActivityExt sets each in turn), the one the car is bound for or one of the nearest.
    ends = [F.parkings[p["parkingId"]]["bonusEnd"] for p in work_view(r.car(), r)["parkingDetailResponseList"] if p["bonusFlag"]] if w else []
    return max((ends[-1] - now_ms()) // 1000, 0) if ends else None


@route("GET", "bonusDispatch/checkShowIdleParkingMap")
def bonus_check(r):
    c = r.car()
    frm = F.parkings.get(r.get("fromParkingId") or c["parkingId"])
    # Not for a car already bound for an outlet, by its work or by a task (an assigned transfer's outlets).
    bound = c["work"] and (c["work"].get("toParkingId") or any(t.get("toParkingId") or t.get("toParkingIds") for t in work_tasks(c)))
    return bool(frm and c["work"] and not bound and idle_parkings(frm))


@route("GET", "bonusDispatch/getIdleParkingMap", "bonusDispatch/getIdleParkingList")
def bonus_parkings(r):
    frm = r.parking("fromParkingId" if r.path.endswith("Map") else "returnParkingId")
    return [parking_view(p, r) for p in sorted(idle_parkings(frm), key=r.dist)]


@route("GET", "bonusDispatch/getIdleCarList")
def bonus_cars(r):
    pk = r.parking()
    return [car_view(c, r) for c in F.cars.values() if c["parkingId"] == pk["parkingId"] and c["state"] == "20101" and not c["work"]]


@route("POST", "bonusDispatch/createTask", "bonusDispatch/destine")
def bonus_task(r):
    c, to = r.car(), r.parking("toParkingId")
    if to not in idle_parkings(F.parkings[c["parkingId"]]):
        raise ApiError("该停车点当前没有奖励")
    if r.path.endswith("destine"):
        start_work_on(r, c)
    w = my_work(r, c)
    if w.get("toParkingId"):
        raise ApiError("该工单已有目标停车点")
    w["toParkingId"] = to["parkingId"]
    c["tasks"].append({"taskNo": F.next("T"), "childTaskType": "02-05", "score": float(to["bonusScore"]),
                       "toParkingId": to["parkingId"], "status": 1, "finishFlag": 0, "workNo": w["workNo"], "createTime": now_ms()})
    return None


# ---------------------------------------------------------------- tools

@route("GET", "api/gridRest/queryChildGrid")
def grids(r):
    return [{"gridId": g["gridId"], "gridName": g["gridName"]} for g in F.grids.values() if g["cityCode"] == r.city["cityCode"]]


def grid_cars_of(r, gid):
    look(F.grids, gid, "网格")
    return sorted((c for c in F.cars.values() if F.parkings[c["parkingId"]]["gridId"] == gid), key=r.dist)


@route("GET", "api/carTrafficRest/queryLimitCar")
def limit_cars(r):
    day = {"1": "today", "2": "tomorrow"}.get(str(r.get("limit", "")))
    cars = [c for c in grid_cars_of(r, r.need("subGridId"))
            if (c["restriction"]["today"] or c["restriction"]["tomorrow"]) and (not day or c["restriction"][day])]
    return page([car_view(c, r) for c in cars], r.get("page", 1), r.get("size", PAGE))


@route("GET", "cancelOrderCheckRest/getCarListByGrid")
def cancel_times(r):
    cars = [c for c in grid_cars_of(r, r.need("gridId")) if c["cancelTimes"] >= 2]
    return page([car_view(c, r) for c in cars], r.get("currentPage", 1), r.get("pageSize", PAGE))


@route("GET", "car/getNoOrderDispatchRule")
def no_order_rule(r):
    return F.noOrderRule


@route("POST", "car/noOrder")
def no_order(r):
    lo, hi = int(r.need("startTime")), int(r.get("endTime", 1 << 30))
    cars = [c for c in grid_cars_of(r, r.need("gridId")) if c["state"] == "20101" and lo <= c["parkedHours"] <= hi]
    return page([car_view(c, r) for c in cars], r.get("pageNum", 1), r.get("pageSize", PAGE))


@route("GET", "api/taskStatistics/getTaskTypes")
def report_types(r):
    return [{"code": k, "name": TASK_NAMES[k], "isSelected": False} for k in F.reportTaskTypes]


@route("GET", "api/taskStatistics/countTaskFinishRate")
def report_data(r):
    kind = r.get("childTaskType")  # empty: every type
    try:
        lo = time.mktime(time.strptime(r.need("start")[:10], "%Y.%m.%d")) * 1000
        hi = time.mktime(time.strptime(r.need("end")[:10], "%Y.%m.%d")) * 1000 + 86400000
    except ValueError:
        raise ApiError("日期格式应为yyyy.MM.dd")
    rows = [x for rec in r.user["records"] if lo <= rec["at"] < hi for x in rec["list"] if kind in (None, x["childTaskType"])]
    # and the tasks of the worker's works under way (a work's tasks join the record when it ends)
    rows += [t for c in F.cars.values() if c["work"] and c["work"]["userId"] == r.user["userId"] for t in work_tasks(c)
             if kind in (None, t["childTaskType"]) and lo <= t["createTime"] < hi]
    return {"finished": sum(1 for x in rows if x.get("taskStatus") == FINISHED), "total": len(rows)}


@route("GET", "standin/worker")
def worker(r):
    """Not an app path: what the stand-in was told about a worker (the position the phone reported)."""
    u = next((u for u in F.users.values() if u["sim"] == r.need("sim")), None)
    if not u:
        raise ApiError("该手机号未注册")
    return {"at": u.get("at")}


# ---------------------------------------------------------------- HTTP

OPEN = ("login", "sendSmsCode", "getCityCode", "standin/worker")


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, *args):
        pass

    def do_GET(self):
        self.serve("GET")

    def do_POST(self):
        self.serve("POST")

    def reply(self, status, body, ctype="application/json;charset=UTF-8"):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def serve(self, method):
        url = urlsplit(self.path)
        path = url.path.strip("/")
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if method == "GET" and path.startswith("files/") and path[6:] in F.files:
            return self.reply(200, F.files[path[6:]], "image/jpeg")
        if path not in ROUTES:
            return self.reply(404, json.dumps({"code": 404, "message": "no such path: " + path, "result": None}).encode())
        if ROUTES[path][0] != method:
            return self.reply(405, json.dumps({"code": 405, "message": method + " not allowed", "result": None}).encode())
        params, files = dict(parse_qsl(url.query, keep_blank_values=True)), {}
        ctype = self.headers.get("Content-Type", "")
        if ctype.startswith("multipart/"):
            msg = BytesParser(policy=HTTP).parsebytes(b"Content-Type: " + ctype.encode() + b"\r\n\r\n" + body)
            for part in msg.iter_parts():
                name, data = part.get_param("name", header="content-disposition"), part.get_payload(decode=True)
                if part.get_content_maintype() == "multipart" and data.endswith(b"\r\n"):
                    # the app types its file parts multipart/form-data: with no boundary of their own the parser
                    # keeps the line break that ends the part
                    data = data[:-2]
                if part.get_filename():
                    # a repeated file field (rescue/begin's "photo") keeps each part
                    files[name if name not in files else "%s%d" % (name, len(files))] = (data, part.get_filename())
                else:
                    params[name] = data.decode("utf-8")
        elif body.strip():
            try:
                data = json.loads(body)
            except ValueError:
                data = dict(parse_qsl(body.decode("utf-8", "replace"), keep_blank_values=True))
            params.update(data if isinstance(data, dict) else {})
        with F.lock:
            out = self.answer(path, params, files)
        self.reply(200, json.dumps(out, ensure_ascii=False).encode("utf-8"))

    def answer(self, path, params, files):
        user = F.users.get(F.tokens.get(self.headers.get("token", "")))
        if path not in OPEN:
            if not user:
                return {"code": TOKEN_EXPIRED, "message": "登录已失效，请重新登录", "result": None}
            if not params.get("cityCode"):
                return {"code": CITY_EMPTY, "message": "城市信息为空，请重新登录", "result": None}
        r = Req(params, files, self.headers.get("Host", "127.0.0.1"), user or {"userId": None, "cityCode": "", "collected": set()})
        r.path = path
        try:
            return {"code": OK, "message": "success", "result": ROUTES[path][1](r)}
        except ApiError as e:
            return {"code": e.code, "message": str(e), "result": None}
        except (ValueError, TypeError) as e:
            return {"code": FAIL, "message": "参数错误：%s" % e, "result": None}
        except Exception:
            traceback.print_exc()
            return {"code": SERVER_ERROR, "message": "服务器异常", "result": None}


def main():
    global F
    ap = argparse.ArgumentParser(description="stand-in for the fleet's backend server")
    ap.add_argument("--port", type=int, default=8765)
    ap.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "fleet.json"))
    a = ap.parse_args()
    with open(a.data, encoding="utf-8") as f:
        F = Fleet(json.load(f))
    httpd = ThreadingHTTPServer(("127.0.0.1", a.port), Handler)
    httpd.daemon_threads = True
    print("listening on 127.0.0.1:%d" % httpd.server_address[1], flush=True)
    httpd.serve_forever()


if __name__ == "__main__":
    main()
